/*
 * Sends status and job manager lifecycle requests to a CommandDaemon started in this JVM, over the
 * protocol that ControlSender.registerProtocol makes available. toDaemon points each request at
 * the daemon by adding the remote command port, derived back from the base port. status() turns
 * the daemon's service infos into display strings. All tests share the daemon and its checkpoint
 * directory, which is why they use different job manager names, jm1 and jm2.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.control.ControlSender;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.RunCommandSender;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;

import host.CommandDaemon;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service-status job: what the desktop's cluster administration asks a host's cluster daemon
 * (the stand-in, in this process), as the Launcher case service-status asks it.
 */
public class ServiceStatusTest {

    private static final Host LOCALHOST = new Host("localhost");

    private static CommandDaemon sDaemon;
    private static int sBasePort;

    @BeforeClass
    public static void startDaemon() throws Exception {
        // A free port is treated as the remote command port and converted to the base port;
        // toDaemon does the reverse conversion.
        try (ServerSocket free = new ServerSocket(0)) {
            sBasePort = PortConfig.getBasePortFromRemoteCommandPort(free.getLocalPort());
        }
        sDaemon = CommandDaemon.start(sBasePort, Files.createTempDirectory("daemon").toFile());
        // The protocol is registered once here, before any request or status call in the tests.
        ControlSender.registerProtocol();
    }

    @AfterClass
    public static void stopDaemon() throws Exception {
        sDaemon.close();
    }

    /**
     * The generic return type lets the caller keep the concrete request type, such as
     * JobManagerServiceRequest, and call methods on it after routing.
     */
    private static <R extends com.mathworks.toolbox.distcomp.control.servicerequest.Request<?>> R toDaemon(final R request) {
        request.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT, PortConfig.getRemoteCommandPort(Integer.toString(sBasePort)));
        return request;
    }

    private static List<String> status() {
        // Asserting success here means a failed status call fails the test at this point, not
        // later during string matching.
        final StatusRequestResponse response = toDaemon(new StatusRequest(LOCALHOST)).call();
        assertTrue(response.wasSuccessful());
        final List<String> lines = new ArrayList<String>();
        for (final ServiceInfo info : response.getServiceInfos()) {
            lines.add(info.toString());
        }
        return lines;
    }

    @Test
    public void startsAndDestroysAJobManagerAndReportsTheStatus() throws Exception {
        // getStatusResults takes the base port directly; before anything starts, the daemon
        // reports no job managers and no workers.
        final StatusResults results = RunCommandSender.getStatusResults("localhost", sBasePort);
        assertEquals("Daemon:      mdce | localhost | RUNNING | version 6.7 | job managers [] | workers []", results.getOutputForDisplay());

        // The job manager starts; the registrar finds it in the daemon's lookup service and makes its administrator.
        final JobManagerServiceRequest start = JobManagerServiceRequest.createStartRequest("jm1", LOCALHOST, sBasePort);
        // Setting the password makes the start also create the administrator user.
        start.setAdminPassword("pw".toCharArray());
        final ServiceRequestResponse started = toDaemon(start).call();
        assertTrue(String.valueOf(started.getThrowable()), started.wasSuccessful());
        assertTrue(status().toString(), status().contains("Job manager: jm1 | localhost | RUNNING | workers on []"));

        // Stopping keeps the job manager listed, now as STOPPED.
        assertTrue(toDaemon(JobManagerServiceRequest.createStopRequest("jm1", LOCALHOST, sBasePort)).call().wasSuccessful());
        assertTrue(status().toString(), status().contains("Job manager: jm1 | localhost | STOPPED"));

        final JobManagerServiceRequest destroy = toDaemon(JobManagerServiceRequest.createDestroyRequest("jm1", LOCALHOST, sBasePort));
        assertTrue(destroy.call().wasSuccessful());
        // After destroy, only the daemon's own line remains, the lookup finds no jm1, and its
        // checkpoint folder is gone.
        assertEquals(1, status().size());
        assertEquals(0, ServiceAccessor.getJobManagers("localhost:" + sBasePort, "jm1").length);
        assertFalse(new File(System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir"), "jm1_jobmanager").exists());
    }

    @Test
    public void aSoftRestartKeepsTheCheckpointFolderAndAHardRestartCleansIt() throws Exception {
        // Each job manager's checkpoint folder is its name followed by _jobmanager.
        final File checkpoint = new File(System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir"), "jm2_jobmanager");
        final JobManagerServiceRequest start = JobManagerServiceRequest.createStartRequest("jm2", LOCALHOST, sBasePort);
        // registerAdminUser(false) skips creating the administrator, so these requests need no
        // password.
        start.registerAdminUser(false);
        assertTrue(toDaemon(start).call().wasSuccessful());
        // The jobs folder is a marker: a soft restart keeps it and a hard restart removes it. The
        // restarted service writes its running file again either way.
        final File kept = new File(checkpoint, "jobs");
        assertTrue(kept.mkdir());
        final JobManagerServiceRequest softRestart = JobManagerServiceRequest.createSoftRestartRequest("jm2", LOCALHOST, sBasePort);
        softRestart.registerAdminUser(false);
        assertTrue(toDaemon(softRestart).call().wasSuccessful());
        assertTrue(kept.exists());
        final JobManagerServiceRequest hardRestart = JobManagerServiceRequest.createHardRestartRequest("jm2", LOCALHOST, sBasePort);
        hardRestart.registerAdminUser(false);
        assertTrue(toDaemon(hardRestart).call().wasSuccessful());
        assertFalse(kept.exists());
        assertTrue(new File(checkpoint, "running").isFile());
    }

    @Test
    public void aHostThatCanNotBeResolvedHasAnUnknownStatus() throws Exception {
        // This request is deliberately not sent through toDaemon. The host name fails to resolve,
        // and the unsuccessful response still carries a daemon entry with UNKNOWN status.
        final StatusRequestResponse response = new StatusRequest(new Host("nosuch.invalid")).call();
        assertFalse(response.wasSuccessful());
        final String daemon = response.getServiceInfos().iterator().next().toString();
        assertTrue(daemon, daemon.startsWith("Daemon:      mdce | nosuch.invalid | UNKNOWN | host reachable: false"));
        // 70000 lies beyond the TCP port range of 0 to 65535, and getStatusResults answers with
        // null rather than throwing.
        assertNull(RunCommandSender.getStatusResults("localhost", 70000));
    }
}
