/*
 * Runs the ClusterAccess singleton against an SSH server on loopback. The server starts once per
 * class, and the singleton connects to it under the name "localhost" with the server's parameters.
 * The first test sends a job's input file to a remote folder and mirrors its state file. A command
 * over SSH then rewrites the state file, and a last mirror copies it back and ends the mirroring.
 * Finally the remote files are removed, and every chore must end with no problems. Another test
 * runs the same job in a separate JVM through a launcher and checks exit codes. A third shows that
 * a host name that was never connected is refused.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.remote.LoopbackSshServer;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cluster-access job: a job's files sent to this machine over SSH, mirrored back after a
 * command changed them, and removed; the rules on jobs already mirrored and hosts not connected.
 */
public class ClusterAccessTest {

    /**
     * Shared across tests, since disconnect must be given the same parameters that connect was
     * given.
     */
    private static LoopbackSshServer sServer;
    private static ParameterMap sParameters;

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new LoopbackSshServer();
        sParameters = sServer.sshParameters();
        ClusterAccess.INSTANCE.connect("localhost", sParameters);
    }

    @AfterClass
    public static void stopServer() {
        // Null when the server failed to start, in which case there is nothing to disconnect or
        // close.
        if (sServer != null) {
            ClusterAccess.INSTANCE.disconnect("localhost", sParameters);
            sServer.close();
        }
    }

    /**
     * awaitEnd must return true, and the chore must report an empty problem list.
     */
    private static void await(final AwaitableChore chore) throws Exception {
        assertTrue(chore.awaitEnd());
        assertEquals(Collections.emptyList(), chore.getProblems());
    }

    @Test(timeout = 120000)
    public void aJobsFilesAreSentMirroredBackAndRemoved() throws Exception {
        final File local = fFolder.newFolder("job");
        final File remote = new File(fFolder.getRoot(), "remote");
        Files.write(new File(local, "Job7.in").toPath(), "input".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(local, "Job7.state").toPath(), "pending".getBytes(StandardCharsets.UTF_8));
        // Job 7 runs from the local job folder to the remote path. Per the assertions below,
        // Job7.in is sent and Job7.state is mirrored back.
        final MirrorFilesInfo info = new MirrorFilesInfo(7, local, remote.getPath(), true, Collections.singleton("Job7.in"),
                Collections.singleton("Job7.state"), Collections.<String>emptySet(), Collections.<String>emptySet(),
                Collections.<String>emptySet(), true, true);
        final ClusterAccess access = ClusterAccess.INSTANCE;
        await(access.sendAndMirrorJobFiles("localhost", sParameters, info));
        assertEquals("input", new String(Files.readAllBytes(new File(remote, "Job7.in").toPath()), StandardCharsets.UTF_8));
        // While job 7 is mirrored, a second send for it fails with JobAlreadyMirroredException
        // carrying "7".
        assertTrue(access.isJobBeingMirrored("localhost", sParameters, 7));
        try {
            access.sendAndMirrorJobFiles("localhost", sParameters, info);
            fail();
        } catch (final JobAlreadyMirroredException e) {
            assertEquals("7", e.getJobIdAsString());
        }
        // The command runs through the SSH connection, and the remote folder is on this machine,
        // so the rewritten file can be read directly.
        await(access.executeCommand("localhost", sParameters, "echo finished > " + new File(remote, "Job7.state")));
        // The last mirror copies back "finished\n", the output of echo, and ends the job's
        // mirroring.
        await(access.doLastMirrorForJob("localhost", sParameters, info));
        assertEquals("finished\n", new String(Files.readAllBytes(new File(local, "Job7.state").toPath()), StandardCharsets.UTF_8));
        assertFalse(access.isJobBeingMirrored("localhost", sParameters, 7));
        await(access.removeFilesForJob("localhost", sParameters, info));
        assertFalse(new File(remote, "Job7.in").exists());
        assertFalse(new File(remote, "Job7.state").exists());
    }

    @Test
    public void theLauncherJobEndsWithItsWork() throws Exception {
        final File local = fFolder.newFolder("job1");
        Files.write(new File(local, "Job1.state").toPath(), "pending".getBytes(StandardCharsets.UTF_8));
        // The launcher must exit with 0. Its output must show the local state file as finished and
        // the remove step as ended.
        String printed = clusterAccessJob(sServer.getPort(), local, 0);
        assertTrue(printed, printed.contains("local Job1.state: finished") && printed.contains("remove: ended"));
        // a step that fails fails the job: no server on the port
        final int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the job cannot connect and must exit with 1.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        printed = clusterAccessJob(closedPort, local, 1);
        assertTrue(printed, printed.contains("CouldNotConnectJSchSessionException"));
    }

    /** Runs the job against the SSH port, waits for the exit code it must end with; @return what it printed */
    private String clusterAccessJob(final int port, final File local, final int exitCode) throws Exception {
        // Starts a new JVM from the same java.home on the test class path, using surefire's class
        // path when it is set and the JVM's own otherwise. It passes the port, identity file,
        // local folder, remote folder and command to host.Launcher. Standard error is merged into
        // the printed text.
        final Process job = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "host.Launcher", "cluster-access",
                Integer.toString(port), sServer.getIdentityFile().getPath(), local.getPath(),
                new File(fFolder.getRoot(), "remote1").getPath(), "echo finished > Job1.state").redirectErrorStream(true).start();
        try {
            // The process gets at most 30 seconds. The printed text is used as the assertion
            // message for the exit code.
            assertTrue(job.waitFor(30, TimeUnit.SECONDS));
            final String printed = new String(job.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(printed, exitCode, job.exitValue());
            return printed;
        } finally {
            // Kills the process if a timeout or a failed assertion left it running.
            job.destroyForcibly();
        }
    }

    @Test
    public void aHostThatIsNotConnectedTakesNoCommand() throws Exception {
        try {
            ClusterAccess.INSTANCE.executeCommand("127.0.0.1", sParameters, "true");
            fail();
        } catch (final NotConnectedToHostWithParametersException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1"));
        }
    }
}
