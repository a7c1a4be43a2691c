/*
 * Starts a private sshd in a fresh temporary folder for tests that need a real SSH login on
 * loopback, and stops it on close. The constructor makes the keys, picks a free port, writes a
 * config of its own, starts the server in the foreground and waits until the port accepts
 * connections. sshParameters then hands a client the port and the matching private key as an
 * identity-file credential.
 */
package com.mathworks.toolbox.distcomp.remote;

import static org.junit.Assume.assumeTrue;

import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * This machine's SSH server (Debian's openssh-server, which .ci/run installs), started on a free
 * loopback port with a host key and an authorized key of its own, for the current user.
 */
public final class LoopbackSshServer implements AutoCloseable {
    private static final File SSHD = new File("/usr/sbin/sshd");

    private final File fFolder;
    private final int fPort;
    private final Process fProcess;

    public LoopbackSshServer() throws Exception {
        // Without an executable sshd, the JUnit assumption skips the test rather than failing it.
        assumeTrue("needs the SSH server " + SSHD, SSHD.canExecute());
        fFolder = Files.createTempDirectory("sshd").toFile();
        keygen("host_key");
        keygen("id_test");
        // Copying the public key into authorized_keys lets the private id_test key log in;
        // password and keyboard-interactive logins are switched off below.
        Files.copy(new File(fFolder, "id_test.pub").toPath(), new File(fFolder, "authorized_keys").toPath());
        // Binding port 0 gets a free port, and the socket is closed again right away so sshd can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            fPort = socket.getLocalPort();
        }
        final File config = new File(fFolder, "sshd_config");
        // StrictModes no keeps sshd from rejecting the temporary files for their ownership or
        // permissions, and PidFile none keeps it from writing a pid file.
        Files.write(config.toPath(), Arrays.asList(
            "Port " + fPort,
            "ListenAddress 127.0.0.1",
            "HostKey " + new File(fFolder, "host_key"),
            "AuthorizedKeysFile " + new File(fFolder, "authorized_keys"),
            "PidFile none",
            "StrictModes no",
            "UsePAM no",
            "PasswordAuthentication no",
            "KbdInteractiveAuthentication no",
            "PermitRootLogin prohibit-password",
            "AllowTcpForwarding yes",
            "Subsystem sftp internal-sftp"), StandardCharsets.UTF_8);
        // The server's privilege separation folder.
        new File("/run/sshd").mkdirs();
        // -D keeps sshd in the foreground, so fProcess is the server itself and destroy stops it;
        // -e sends its log to standard error, which goes to sshd.log.
        fProcess = new ProcessBuilder(SSHD.getPath(), "-D", "-e", "-f", config.getPath())
            .redirectErrorStream(true).redirectOutput(new File(fFolder, "sshd.log")).start();
        final long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // A successful connect means sshd is listening; the socket is closed at once.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), fPort)) {
                break;
            } catch (java.io.IOException e) {
                // Gives up when sshd has exited or ten seconds have passed, and puts its log in
                // the exception.
                if (!fProcess.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("sshd did not start: "
                        + new String(Files.readAllBytes(new File(fFolder, "sshd.log").toPath()), StandardCharsets.UTF_8));
                }
                // Retries every 50 ms.
                Thread.sleep(50);
            }
        }
    }

    private void keygen(final String name) throws Exception {
        // An ed25519 key pair with an empty passphrase, written as name and name.pub in the
        // folder.
        final Process keygen = new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f",
                                                  new File(fFolder, name).getPath()).inheritIO().start();
        if (keygen.waitFor() != 0) {
            throw new IllegalStateException("ssh-keygen failed");
        }
    }

    public int getPort() {
        return fPort;
    }

    /** The private key that the server takes for the current user. */
    public File getIdentityFile() {
        return new File(fFolder, "id_test");
    }

    /**
     * @return the SSH parameters of this server: its port, and the identity file credential.
     */
    public ParameterMap sshParameters() {
        final ParameterMap credentialMap = new ParameterMap();
        credentialMap.put(IdentityFileCredentialDescription.IDENTITY_FILE, getIdentityFile());
        final ParameterMap parameters = new ParameterMap();
        // The credential wraps the identity file and the port goes beside it; no host or user is
        // set here.
        parameters.put(SshParameter.SSH_CREDENTIAL, IdentityFileCredentialDescription.INSTANCE.create(credentialMap));
        parameters.put(SshParameter.PORT, fPort);
        return parameters;
    }

    @Override
    public void close() {
        // Only the server process is stopped.
        fProcess.destroy();
    }
}
