/*
 * Runs RunCommandSender as a separate JVM against one CommandDaemon started in this JVM, then
 * checks each run's exit code and combined output. Each send passes the configuration file and the
 * remote command port, and appends key=value overrides after them; the administrator password
 * reaches the child only through its environment. Every test shares the one daemon and its
 * services, so what one send starts is visible to later sends. Within the first test the order of
 * sends carries the meaning, since later sends expect the earlier ones to have started or stopped
 * services.
 */
package com.mathworks.toolbox.distcomp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.CommandDaemon;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The run-command job: RunCommandSender builds the command from a command configuration, sends it
 * to the cluster daemon (the stand-in, in this process) and prints what comes back.
 */
public class RunCommandSenderTest {

    /**
     * The path is relative, so it resolves against the working directory; the tests must run from
     * the project root.
     */
    private static final String CONFIG = "src/test/resources/com/mathworks/toolbox/distcomp/control/command.config";

    private static CommandDaemon sDaemon;
    private static int sRemoteCommandPort;

    @BeforeClass
    public static void startDaemon() throws Exception {
        // Port 0 makes the system pick a free port; the socket closes at the end of the try, so
        // the port is free again for the daemon.
        try (ServerSocket free = new ServerSocket(0)) {
            sRemoteCommandPort = free.getLocalPort();
        }
        // The daemon is given the base port derived from the remote command port, while the sender
        // is given the remote command port itself, so both end up on the same daemon. A fresh
        // temporary folder holds the daemon's files.
        sDaemon = CommandDaemon.start(PortConfig.getBasePortFromRemoteCommandPort(sRemoteCommandPort),
                                      Files.createTempDirectory("daemon").toFile());
    }

    @AfterClass
    public static void stopDaemon() throws Exception {
        sDaemon.close();
    }

    /** Runs RunCommandSender with the configuration and overrides; returns the exit code and output. */
    private static String[] send(final String... overrides) throws Exception {
        // The arguments run in this order: classpath, class name, configuration path, and the
        // remote command port as a property setting; the overrides follow.
        final List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            RunCommandSender.class.getName(), CONFIG, "com.sun.jini.start.remoteCommandPort=" + sRemoteCommandPort));
        command.addAll(Arrays.asList(overrides));
        final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Only the child's environment gets the password; this JVM's environment is unchanged.
        builder.environment().put("MDCEQE_JOBMANAGER_ADMIN_PASSWORD", "pw");
        final Process process = builder.start();
        // Reading all output before waitFor stops a full pipe from blocking the child; the wait is
        // capped at 60 seconds.
        final String output = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The exit code is returned as a string at index 0, with the output at index 1, so
        // assertions compare against "0" and show the output as the message.
        return new String[] {Integer.toString(process.exitValue()), output};
    }

    @Test
    public void startsAJobManagerAndAWorkerAndReportsTheirStatus() throws Exception {
        // The job manager's start makes its administrator, finding it in the daemon's lookup service.
        String[] result = send("com.sun.jini.start.remoteCommandType=\"jobmanager\"", "com.sun.jini.start.serviceName=\"jm1\"",
                               "com.sun.jini.start.serviceConfigFile=\"start-jobmanager.config\"");
        // A send with no overrides runs the configuration's own command, which the assertions show
        // starts worker w1 for jm1. Repeating it reports that no start was needed.
        assertEquals(result[1], "0", result[0]);
        assertTrue(result[1], result[1].contains("JobManagerStartSuccessDescription: jm1, localhost"));
        result = send();
        assertEquals(result[1], "0", result[0]);
        assertTrue(result[1], result[1].contains("WorkerStartSuccessDescription: w1, localhost, jm1"));
        result = send();
        assertTrue(result[1], result[1].contains("WorkerStartNotNeededDescription: w1, localhost"));
        // Status lists the daemon with jm1 and w1, and a separate line for the worker.
        result = send("com.sun.jini.start.remoteCommandType=\"status\"");
        assertTrue(result[1], result[1].contains("mdce | localhost | RUNNING | version 6.7 | job managers [jm1] | workers [w1]"));
        assertTrue(result[1], result[1].contains("Worker:     w1 | localhost | RUNNING | localhost | idle | FAILED2CONNECT | jm1 | localhost"));
        // The logs' level and the storage go to the services that the daemon's lookup service holds:
        // the job manager of the name, else the host's workers.
        for (final String name : new String[] {"jm1", "nosuch"}) {
            // Each name sets the level to its own length, 3 for jm1 and 6 for nosuch, so each
            // getLevel can be matched to the setLevel that came before it.
            final String service = "com.sun.jini.start.jobmanagerName=\"" + name + "\"";
            result = send("com.sun.jini.start.remoteCommandType=\"clusterlogs\"", "com.sun.jini.start.remoteAction=\"setLevel\"",
                          "com.sun.jini.start.logLevel=\"" + name.length() + "\"", service);
            assertEquals(result[1], "0", result[0]);
            result = send("com.sun.jini.start.remoteCommandType=\"clusterlogs\"", "com.sun.jini.start.remoteAction=\"getLevel\"", service);
            assertTrue(result[1], result[1].contains("CurrentLogLevel: " + name.length()));
        }
        // Provisioning succeeds only because jm1 was started earlier in this test.
        assertEquals("0", send("com.sun.jini.start.remoteCommandType=\"provision\"", "com.sun.jini.start.jobmanagerName=\"jm1\"")[0]);
        // The stop action on the configuration's default command stops w1, and status afterwards
        // reports it as STOPPED.
        result = send("com.sun.jini.start.remoteAction=\"stop\"");
        assertTrue(result[1], result[1].contains("WorkerStopSuccessDescription: w1, localhost"));
        assertTrue(send("com.sun.jini.start.remoteCommandType=\"status\"")[1].contains("Worker:     w1 | localhost | STOPPED"));
    }

    @Test
    public void numCommandsStartsServicesNumberedFromTheServiceName() throws Exception {
        // numCommands=2 with base name w starts two services, suffixed _0 and _1. The checkpoint
        // folder of w_1 must then hold a running file, under the directory set by this JVM's
        // checkpointdir property.
        final String[] result = send("com.sun.jini.start.numCommands=2", "com.sun.jini.start.serviceName=\"w\"",
                                     "com.sun.jini.start.cleanCheckpointInfo=\"true\"");
        assertEquals(result[1], "0", result[0]);
        assertTrue(result[1], result[1].contains("MDCSCommandArrayPreStartDescription: 2"));
        assertTrue(result[1], result[1].contains("WorkerStartSuccessDescription: w_0, localhost, jm1"));
        assertTrue(result[1], result[1].contains("WorkerStartSuccessDescription: w_1, localhost, jm1"));
        assertTrue(new File(System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir"), "w_1_worker/running").isFile());
    }

    @Test
    public void refusesAnUnknownCommandTypeAndAnInvalidAction() throws Exception {
        // An unknown command type ends the sender with exit code 1. So does the action "Start"
        // with a capital S, which shows that action names are matched case-sensitively.
        String[] result = send("com.sun.jini.start.remoteCommandType=\"restart\"");
        assertEquals(result[1], "1", result[0]);
        assertTrue(result[1], result[1].contains("InvalidCommandType: restart"));
        result = send("com.sun.jini.start.remoteAction=\"Start\"");
        assertEquals(result[1], "1", result[0]);
        assertTrue(result[1], result[1].contains("InvalidActionSpecified"));
    }

    @Test
    public void reportsWhatTheDaemonCouldNotDo() throws Exception {
        // The daemon's own refusal also gives exit code 1, with the missing name in the output.
        // The reported log location must equal this JVM's logdir property.
        final String[] result = send("com.sun.jini.start.remoteCommandType=\"provision\"", "com.sun.jini.start.jobmanagerName=\"nosuch\"");
        assertEquals(result[1], "1", result[0]);
        assertTrue(result[1], result[1].contains("NoJobManagerFound: nosuch"));
        assertTrue(send("com.sun.jini.start.remoteCommandType=\"clusterlogs\"", "com.sun.jini.start.remoteAction=\"getLocation\"")[1]
                       .contains("CurrentLogLocation: " + System.getProperty("com.mathworks.toolbox.distcomp.logdir")));
    }
}
