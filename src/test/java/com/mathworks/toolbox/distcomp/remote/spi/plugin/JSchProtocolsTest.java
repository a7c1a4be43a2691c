/*
 * Exercises the JSch-based shell sender, scp copier, SFTP copier and tunneler directly, without
 * the protocol registry, against one loopback SSH server. The server and its SSH parameter map are
 * created once for the class and shared. Tests that need other parameters build a new map or take
 * a copy. Server and client run on the same machine, so the remote side of a copy is checked by
 * reading the files under the same paths locally.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.ForwardTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.LoopbackSshServer;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSch protocols against this machine's SSH server on loopback.
 */
public class JSchProtocolsTest {

    private static LoopbackSshServer sServer;
    /**
     * Parameters that reach the shared server. Tests treat them as read-only and call createCopy
     * before changing a value.
     */
    private static ParameterMap sParameters;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new LoopbackSshServer();
        sParameters = sServer.sshParameters();
    }

    @AfterClass
    public static void stopServer() {
        if (sServer != null) {
            sServer.close();
        }
    }

    /**
     * Each call makes a new temporary directory, so tests never share files.
     */
    private static File folder() throws Exception {
        return Files.createTempDirectory("jsch").toFile();
    }

    private static void write(final File file, final String text) throws Exception {
        // Creates missing parent folders, so a nested path under a fresh temp folder can be
        // written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aShellCommandGivesItsOutputErrorAndExitStatus() throws Exception {
        // The semicolons inside the words separate the three commands in the remote shell.
        // Standard output and standard error come back apart.
        final ShellFuture future = new JSchShellSender().sendAndRun(
            new SimpleShellCommand("echo out;", "echo err >&2;", "exit 3"), "localhost", sParameters);
        // Wraps the ShellFuture to read its output and error as whole strings, together with its
        // exit status.
        final SimpleShellFuture simple = new SimpleShellFuture(future);
        assertEquals("out\n", simple.getOutputString());
        assertEquals("err\n", simple.getErrorString());
        assertEquals(3, simple.getExitStatus());
        // True because the status 3 came from the remote command itself, not from a failed
        // session.
        assertTrue(simple.isExitStatusOfRemoteCommand());
        assertFalse(simple.isRunning());
    }

    @Test
    public void aRefusedCredentialAndAClosedPortFailTheDispatch() throws Exception {
        final ParameterMap credentialMap = new ParameterMap();
        // The password does not match the server's, so authentication is refused.
        credentialMap.put(PasswordCredentialDescription.PASSWORD, new Password("wrong"));
        final ParameterMap wrongPassword = new ParameterMap();
        // The password description turns the map into a credential, which goes under
        // SSH_CREDENTIAL together with the port. Nothing from sParameters is used.
        wrongPassword.put(SshParameter.SSH_CREDENTIAL, PasswordCredentialDescription.INSTANCE.create(credentialMap));
        wrongPassword.put(SshParameter.PORT, sServer.getPort());
        try {
            new JSchShellSender().sendAndRun(new SimpleShellCommand("true"), "localhost", wrongPassword);
            fail("a wrong password was taken");
        } catch (DispatchException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SshCredentialRefused"));
        }

        final ParameterMap closedPort = sParameters.createCopy();
        // Binding port 0 gets a free loopback port. Closing the socket at the end of the block
        // leaves no listener there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort.put(SshParameter.PORT, socket.getLocalPort());
        }
        try {
            new JSchShellSender().sendAndRun(new SimpleShellCommand("true"), "localhost", closedPort);
            fail("a closed port was reached");
        } catch (DispatchException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CouldNotConnectJSchSession"));
        }
    }

    @Test
    public void scpCopiesATreeLessItsExcludedFilesThereAndBackWithPermissions() throws Exception {
        final File local = folder();
        // The tree holds an executable script, a file to exclude, and a file whose name only
        // starts like the excluded one. It also holds a folder 'sub2' whose name starts like the
        // folder excluded on the way back.
        write(new File(local, "tree/run.sh"), "#!/bin/sh\n");
        new File(local, "tree/run.sh").setExecutable(true);
        write(new File(local, "tree/sub/data.txt"), "data");
        write(new File(local, "tree/sub/skip.txt"), "skip");
        write(new File(local, "tree/sub/skip.txt.orig"), "kept");
        write(new File(local, "tree/sub2/more.txt"), "more");
        // The target does not exist yet, so the tree's contents land directly in 'copy' rather
        // than under a 'tree' subfolder, as the paths checked below show.
        final File remote = new File(folder(), "copy");

        final JSchCopier copier = new JSchCopier();
        // Exclusions on an upload are local File objects. awaitEnd blocks until the transfer has
        // ended.
        copier.copyFile(new CopyToRemoteCommand(new File(local, "tree"), remote.getPath(),
                                                Collections.singleton(new File(local, "tree/sub/skip.txt"))),
                        "localhost", sParameters).awaitEnd();
        assertEquals("data", read(new File(remote, "sub/data.txt")));
        assertFalse(new File(remote, "sub/skip.txt").exists());
        assertEquals("a name that only begins like the excluded file is copied", "kept", read(new File(remote, "sub/skip.txt.orig")));
        // The executable bit survives the copy, so scp carries permissions across.
        assertTrue(new File(remote, "run.sh").canExecute());

        final File back = new File(folder(), "back");
        // Exclusions on a download are remote path strings. Excluding '/sub' drops that whole
        // folder but not 'sub2', whose name merely starts the same.
        copier.copyFile(new CopyFromRemoteCommand(back, remote.getPath(),
                                                  Collections.singleton(remote.getPath() + "/sub")),
                        "localhost", sParameters).awaitEnd();
        assertTrue(new File(back, "run.sh").canExecute());
        assertFalse(new File(back, "sub").exists());
        assertEquals("a folder that only begins like the excluded one is copied", "more", read(new File(back, "sub2/more.txt")));

        try {
            // A missing remote source fails as a FulfillmentException carrying the remote error
            // text. The missing local source below is rejected by copyFile itself, since no
            // awaitEnd is called there.
            copier.copyFile(new CopyFromRemoteCommand(back, remote.getPath() + "/none"), "localhost", sParameters).awaitEnd();
            fail("a missing remote file was copied");
        } catch (FulfillmentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No such file"));
        }
        try {
            copier.copyFile(new CopyToRemoteCommand(new File(local, "none"), remote.getPath()), "localhost", sParameters);
            fail("a missing local file was copied");
        } catch (JSchCopyFileDoesNotExistException e) {
            // expected
        }
    }

    @Test
    public void sftpMakesCopiesListsAndRemovesRecordingWhatItFound() throws Exception {
        final JSchSFTPCopier sftp = new JSchSFTPCopier();
        final String base = folder().getPath() + "/a/b";
        // The flag lets the missing parent 'a' be created along with 'b'; both are new under the
        // fresh temp folder.
        sftp.makeDirectory(new MakeDirectoryCommand(base, true), "localhost", sParameters).awaitEnd();
        assertTrue(new File(base).isDirectory());

        final File local = folder();
        write(new File(local, "job/x.txt"), "12345");
        // The returned future records the attributes of every path it wrote, both the folder and
        // the file, keyed by remote path.
        final FileSystemManipulatorFuture put = sftp.copyFile(
            new CopyToRemoteCommand(new File(local, "job"), base + "/job"), "localhost", sParameters);
        final Map<String, ListFileAttributesFuture.FileAttributes> sent = put.getFileAttributes();
        assertEquals(new HashSet<String>(Arrays.asList(base + "/job", base + "/job/x.txt")), sent.keySet());
        // The size is the byte count: the five ASCII characters of '12345' give 5.
        assertEquals(5, sent.get(base + "/job/x.txt").getSize());
        assertTrue(sent.get(base + "/job").isDir());

        // A name that does not exist is not an error. It is collected as missing, while the
        // existing name gets its attributes.
        final ListFileAttributesFuture listed = sftp.list(new ListFileAttributesCommand(
            new HashSet<String>(Arrays.asList(base + "/job/x.txt", base + "/job/none"))), "localhost", sParameters);
        assertEquals(Collections.singleton(base + "/job/x.txt"), listed.getFileAttributes().keySet());
        assertEquals(Collections.singleton(base + "/job/none"), listed.getMissingFileNames());

        final File back = new File(folder(), "back");
        final FileSystemManipulatorFuture got = (FileSystemManipulatorFuture) sftp.copyFile(
            new CopyFromRemoteCommand(back, base + "/job"), "localhost", sParameters);
        // The download records the same set of remote paths that the upload wrote.
        assertEquals(sent.keySet(), got.getFileAttributes().keySet());
        // Copying the remote folder 'job' to the new local folder 'back' puts its contents
        // directly in 'back', so x.txt is at back/x.txt.
        assertEquals("12345", read(new File(back, "x.txt")));

        final RemoveFileFuture removed = sftp.remove(new RemoveFileCommand(
            new HashSet<String>(Arrays.asList(base + "/job", base + "/none"))), "localhost", sParameters);
        assertEquals(Collections.singleton(base + "/job"), removed.getRemovedFileNames());
        assertEquals(Collections.singleton(base + "/none"), removed.getMissingFileNames());
        assertFalse(new File(base + "/job").exists());
    }

    @Test
    public void aForwardTunnelCarriesAConnectionUntilCancelled() throws Exception {
        // Both sockets bind port 0 on loopback. 'target' is the final destination, while 'free'
        // only finds a port number, which is released for the tunnel to listen on.
        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final int localPort = free.getLocalPort();
            free.close();
            final Future tunnel = new JSchTunneler().execute(
                new ForwardTunnelCommand(localPort, "127.0.0.1", target.getLocalPort(), "127.0.0.1"), "localhost", sParameters);
            assertTrue(tunnel.isRunning());
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), localPort);
                 Socket accepted = target.accept()) {
                final OutputStream out = client.getOutputStream();
                out.write("ping\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                final InputStream in = accepted.getInputStream();
                final byte[] buffer = new byte[5];
                int read = 0;
                // read may return fewer bytes than asked for, so it loops until all five bytes of
                // 'ping\n' have arrived.
                while (read < 5) {
                    read += in.read(buffer, read, 5 - read);
                }
                assertEquals("ping\n", new String(buffer, StandardCharsets.UTF_8));
            }
            // The inner try has closed both sockets before the tunnel is cancelled. awaitEnd then
            // blocks until the tunnel has stopped, so isRunning is false.
            tunnel.cancel();
            tunnel.awaitEnd();
            assertFalse(tunnel.isRunning());
        }
    }
}
