/*
 * Covers both paths of PeerOrLocalShellSender, and WindowsServiceState's reading of sc query text.
 * For localhost, the command runs as a local process, and its output and exit status come back
 * through the ShellFuture. For any other host, the sender tries to install the remote execution
 * service; because sc.exe cannot run here, the attempt fails with
 * RemoteMDCEInstallationFailedException. The message of that exception's cause carries the service
 * command line. The static block turns assertions off for this package before its classes load.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.IOException;

import org.junit.Test;

/**
 * The windows-service job: the Windows-to-Windows shell sender runs a command on this host
 * locally, and for another host goes to install the remote execution service there with sc.exe
 * (which this machine lacks).
 */
public class PeerOrLocalShellSenderTest {

    static {
        // The service control classes assert that they run on Windows; the job runs them here
        // as ./run does, without assertions, to the command they would run.
        PeerOrLocalShellSenderTest.class.getClassLoader().setPackageAssertionStatus(
            PeerOrLocalShellSenderTest.class.getPackage().getName(), false);
    }

    /**
     * Builds a parameter map holding only the root path, under
     * PathUtils.MatlabRootParameter.MATLAB_ROOT.
     */
    private static ParameterMap parameters(final String matlabRoot) {
        final ParameterMap parameters = new ParameterMap();
        parameters.put(PathUtils.MatlabRootParameter.MATLAB_ROOT, matlabRoot);
        return parameters;
    }

    @Test
    public void runsOnThisHostLocally() throws Exception {
        // The command prints "local" and exits with 3, which shows that both stdout and a non-zero
        // status pass through unchanged.
        final ShellFuture future = new PeerOrLocalShellSender().sendAndRun(
            new SimpleShellCommand("sh", "-c", "echo local; exit 3"), "localhost", parameters("/tmp"));
        assertEquals("local\n", new String(future.getInputStream().readAllBytes()));
        assertEquals(3, future.getExitStatus());
    }

    @Test
    public void installsTheRemoteExecutionServiceOnAnotherHost() throws Exception {
        try {
            new PeerOrLocalShellSender().sendAndRun(new SimpleShellCommand("hostname"), "node7.cluster", parameters("C:\\MATLAB"));
            // This fail is reached only if the install step did not throw.
            fail("sc.exe ran");
        } catch (final RemoteMDCEInstallationFailedException e) {
            // The outer message names the action and the host. The cause's message holds the
            // binPath, built from the given root with backslash separators plus a port setting.
            // The deepest cause is the IOException from starting the tool.
            assertTrue(e.getMessage(), e.getMessage().contains("install, node7.cluster"));
            final String binPath = e.getCause().getMessage();
            assertTrue(binPath, binPath.contains("C:\\MATLAB\\toolbox\\distcomp\\bin\\util\\mdcedlauncher.bat"));
            assertTrue(binPath, binPath.contains("set.PORT=27354"));
            assertTrue(e.getCause().getCause() instanceof IOException);
        }
    }

    @Test
    public void readsTheServiceStateFromScQueryOutput() {
        // Parsing is driven by the STATE line's name, RUNNING or STOP_PENDING here. The text
        // saying the service does not exist maps to NOT_INSTALLED, and any other failure maps to
        // UNKNOWN.
        assertEquals(WindowsServiceState.RUNNING, WindowsServiceState.fromScQueryOutput(
            "SERVICE_NAME: svc\n        TYPE               : 10  WIN32_OWN_PROCESS\n        STATE              : 4  RUNNING\n"));
        assertEquals(WindowsServiceState.STOP_PENDING, WindowsServiceState.fromScQueryOutput("        STATE              : 3  STOP_PENDING\n"));
        assertEquals(WindowsServiceState.NOT_INSTALLED, WindowsServiceState.fromScQueryOutput(
            "[SC] EnumQueryServicesStatus:OpenService FAILED 1060:\n\nThe specified service does not exist as an installed service.\n"));
        assertEquals(WindowsServiceState.UNKNOWN, WindowsServiceState.fromScQueryOutput("[SC] OpenSCManager FAILED 1722:"));
    }
}
