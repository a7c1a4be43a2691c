/*
 * Tests the TLS contexts and key stores that SSLContextFactory and KeyStoreFactory produce. One
 * test runs a real handshake over loopback sockets between a server holding one generated key and
 * a client that trusts a different certificate, and it expects the client to fail. Other tests
 * check that the sockets and engines of a server context enable only TLSv1.2. They also check that
 * a generated key is self-signed for its subject, reloads from a file only with the right
 * password, and is refused when its subject is not a distinguished name.
 */
package com.mathworks.toolbox.distcomp.util.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import org.junit.Test;

public class SSLContextFactoryTest {

    private static final char[] PASSWORD = "secret".toCharArray();

    @Test
    public void theClientRefusesAServerWhoseCertificateItDoesNotTrust() throws Exception {
        final KeyStoreFactory factory = new KeyStoreFactory();
        final KeyStore server = factory.createKeyStore("service", PASSWORD, "CN=server", 1);
        // Same alias and password but a separate key pair, so its certificate differs from the
        // server's and the client trusts the wrong one.
        final KeyStore other = factory.createKeyStore("service", PASSWORD, "CN=other", 1);
        final SSLContext serverContext = new SSLContextFactory().createServerSSLContext(server, PASSWORD);
        final SSLContext client = new SSLContextFactory().createClientSSLContext(other.getCertificate("service"));
        // Port 0 picks a free port, a backlog of 1 is enough for the single connection, and
        // binding to loopback keeps the test off other interfaces.
        try (ServerSocket listener = serverContext.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server has to take part in the handshake on its own thread, or the client's
            // startHandshake would wait with nobody to answer.
            final Thread acceptor = new Thread(() -> {
                try (SSLSocket accepted = (SSLSocket) listener.accept()) {
                    accepted.startHandshake();
                } catch (final IOException e) {
                    // The client ends the handshake.
                }
            });
            acceptor.start();
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
                // Reaching the next line means the untrusted certificate was accepted, which fails
                // the test.
                socket.startHandshake();
                fail("The handshake should fail");
            } catch (final SSLHandshakeException expected) {
                // The certificate is not the trusted one.
            }
            // Waits at most ten seconds for the acceptor, so a stuck server thread cannot hang the
            // test.
            acceptor.join(10000);
        }
    }

    @Test
    public void socketsOfTheContextsSpeakOnlyTls12() throws Exception {
        final KeyStore keys = new KeyStoreFactory().createKeyStore("service", PASSWORD, "CN=server", 1);
        final SSLContext server = new SSLContextFactory().createServerSSLContext(keys, PASSWORD);
        try (SSLServerSocket socket = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0)) {
            // The arrays must match exactly, so any extra enabled protocol version fails the
            // assertion.
            assertArrayEquals(new String[] {"TLSv1.2"}, socket.getEnabledProtocols());
        }
        // Engines made from the same context are checked too, because SSLSocketChannel uses
        // engines rather than sockets.
        assertArrayEquals(new String[] {"TLSv1.2"}, server.createSSLEngine().getEnabledProtocols());
    }

    @Test
    public void aGeneratedKeyIsSelfSignedForTheSubjectAndSurvivesAStoreFile() throws Exception {
        final KeyStoreFactory factory = new KeyStoreFactory();
        final KeyStore keys = factory.createKeyStore("service", PASSWORD, "CN=head.cluster, O=Lab", 2);
        final File file = File.createTempFile("keys", ".jks");
        try (FileOutputStream out = new FileOutputStream(file)) {
            keys.store(out, PASSWORD);
        }
        // The two-argument overload loads an existing store file instead of generating a new key.
        final X509Certificate certificate =
                (X509Certificate) factory.createKeyStore(file.getPath(), PASSWORD).getCertificate("service");
        // getName's default form drops the space after the comma, so a subject given as
        // "CN=head.cluster, O=Lab" reads back as "CN=head.cluster,O=Lab".
        assertEquals("CN=head.cluster,O=Lab", certificate.getSubjectX500Principal().getName());
        // Issuer equal to subject, together with a verify that succeeds against the certificate's
        // own public key, shows that the certificate is self-signed, because verify throws
        // otherwise.
        assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
        certificate.verify(certificate.getPublicKey());
        try {
            // The file was stored under "secret", so opening it with any other password must end
            // in IOException.
            factory.createKeyStore(file.getPath(), "wrong".toCharArray());
            fail("A wrong password should not open the store");
        } catch (final IOException expected) {
            // The store's integrity check fails.
        }
    }

    @Test(expected = IOException.class)
    public void aSubjectThatIsNoDistinguishedNameIsRefused() throws Exception {
        // "head.cluster" has no attribute=value pairs, so the factory must fail with IOException
        // rather than build a certificate.
        new KeyStoreFactory().createKeyStore("service", PASSWORD, "head.cluster", 1);
    }
}
