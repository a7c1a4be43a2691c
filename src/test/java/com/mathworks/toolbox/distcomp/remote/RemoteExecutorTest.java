/*
 * Drives the remote executor against a loopback SSH server. The launcher entry point and a
 * FutureMonitor are each run on two hosts, one reachable and one not. The protocol registry is
 * checked for the protocol type it picks for each command class and for the parameter sets it
 * accepts. Tests that need a server open it in try-with-resources, so it is closed even when an
 * assertion fails.
 */
package com.mathworks.toolbox.distcomp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class RemoteExecutorTest {

    @Test
    public void theLauncherRunsTheCommandOnEveryHostThroughAFutureMonitor() throws Exception {
        try (LoopbackSshServer server = new LoopbackSshServer()) {
            final PrintStream out = System.out;
            final ByteArrayOutputStream captured = new ByteArrayOutputStream();
            // The launcher prints its per-host results to System.out, so it is swapped for a
            // capturing stream. Autoflush puts every line in the buffer before it is read.
            System.setOut(new PrintStream(captured, true));
            try {
                host.Launcher.main(new String[] {"remote-executor", "localhost,127.0.0.2", Integer.toString(server.getPort()),
                                                 server.getIdentityFile().getPath(), "echo hello; exit 4"});
            } finally {
                // Restored in finally so that a throwing launcher does not leave later tests
                // writing into the buffer.
                System.setOut(out);
            }
            final String printed = new String(captured.toByteArray(), StandardCharsets.UTF_8);
            // The remote 'exit 4' is reported as that host's exit status, not as a failure, so
            // localhost is listed under ended.
            assertTrue(printed, printed.contains("localhost: exit status 4, output: hello"));
            assertTrue(printed, printed.contains("127.0.0.2: parallel:remote:CouldNotConnectJSchSession"));
            assertTrue(printed, printed.contains("ended on [localhost], failed on [127.0.0.2]"));
        }
    }

    @Test
    public void aFutureMonitorKeepsEachHostsFutureOrTheExceptionThatStoppedIt() throws Exception {
        try (LoopbackSshServer server = new LoopbackSshServer()) {
            // Dispatch happens when the monitor is built, since the maps are read straight after.
            // The 30-second sleep keeps the localhost future running while the asserts run. The
            // unreachable host's exception is recorded rather than thrown.
            final FutureMonitor monitor = new FutureMonitor(new SimpleShellCommand("sleep 30"),
                new LinkedHashSet<String>(Arrays.asList("localhost", "127.0.0.2")), server.sshParameters(),
                RemoteExecutor.getRecommendedProtocol(ShellCommand.class));
            // Each host appears in only one of the two maps here: reachable hosts under futures,
            // failed ones under exceptions.
            assertEquals(Collections.singleton("localhost"), monitor.getHostsToFutures().keySet());
            assertEquals(Collections.singleton("127.0.0.2"), monitor.getHostsToExceptions().keySet());
            assertTrue(monitor.areAnyRunning());
            // Cancelling first stops the sleep, so awaitEndOfAll returns without waiting out the
            // 30 seconds.
            monitor.cancel();
            monitor.awaitEndOfAll();
            assertTrue(!monitor.areAnyRunning());
        }
    }

    @Test
    public void theProtocolsAreChosenByCommandAndPlatform() throws Exception {
        assertEquals("ssh", RemoteExecutor.getRecommendedProtocol(SimpleShellCommand.class).getProtocolType());
        assertEquals("scp", RemoteExecutor.getRecommendedProtocol(CopyToRemoteCommand.class).getProtocolType());
        assertEquals("ssh-tunnel", RemoteExecutor.getRecommendedProtocol(ForwardTunnelCommand.class).getProtocolType());
        // The sftp protocol is registered and also implements FileSystemManipulator, which
        // JSchProtocolsTest uses for making, listing and removing files.
        assertTrue(ProtocolProvider.getInstance().getProtocolByType("sftp") instanceof FileSystemManipulator);
        // The order of the list is checked as well as its contents.
        assertEquals(Arrays.asList("scp", "sftp", "rcp"), ProtocolProvider.getInstance().getProtocolTypes(CopyFromRemoteCommand.class));

        final Set<Class<? extends Command>> commands = new HashSet<Class<? extends Command>>(Arrays.asList(
            SimpleShellCommand.class, CopyToRemoteCommand.class, RemoveFileCommand.class, ListFileAttributesCommand.class));
        // The SSH parameter set covers all four command classes, so it is returned as their common
        // set for UNIX.
        assertSame(SshParameter.SSH_PARAMETER_SET, RemoteExecutor.getParameterSet(PathUtils.PlatformType.UNIX, commands));
        // No set that getParameterSet considers takes a forward tunnel, so
        // NoCommonProtocolSetException is expected.
        try {
            RemoteExecutor.getParameterSet(PathUtils.PlatformType.UNIX,
                Collections.<Class<? extends Command>>singleton(ForwardTunnelCommand.class));
            fail("the SSH set took a tunnel");
        } catch (NoCommonProtocolSetException e) {
            // expected
        }
        try {
            // No protocol is recommended for MakeDirectoryCommand, although the SFTP copier can
            // make directories through its own method.
            RemoteExecutor.getRecommendedProtocol(MakeDirectoryCommand.class);
            fail("a protocol was registered for making directories");
        } catch (NoMatchingProtocolException e) {
            // expected
        }
    }
}
