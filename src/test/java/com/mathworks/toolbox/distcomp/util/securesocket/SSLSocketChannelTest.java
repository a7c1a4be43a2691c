/*
 * Checks that SSLSocketChannel carries bytes end to end over TLS on the loopback interface.
 * sendOverTls builds a server context from a key store and runs the server side on one executor
 * thread, which accepts a connection, wraps it with a server-mode engine and writes the message.
 * Meanwhile the calling thread connects, wraps its socket with a client-mode engine and reads
 * until end of stream. The test makes a self-signed key, lets the client trust only that key's
 * certificate, and expects the message back unchanged.
 */
package com.mathworks.toolbox.distcomp.util.securesocket;

import static org.junit.Assert.assertEquals;

import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import org.junit.Test;

public class SSLSocketChannelTest {

    /**
     * Protects the generated key store and also unlocks it for the server context, so the two uses
     * must match.
     */
    private static final char[] PASSWORD = "secret".toCharArray();

    /**
     * Sends the message from a server presenting the key store's key to a client using the
     * client context, over SSLSocketChannels on loopback, and returns what the client read.
     */
    static String sendOverTls(final KeyStore serverKeys, final SSLContext client, final String message) throws Exception {
        final SSLContext server = new SSLContextFactory().createServerSSLContext(serverKeys, PASSWORD);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try (ServerSocketChannel listener = ServerSocketChannel.open()) {
            // Port 0 lets the system pick a free port, and the client reads that port back through
            // getLocalAddress.
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            final Future<?> sending = executor.submit(() -> {
                try (SocketChannel accepted = listener.accept()) {
                    final SSLEngine engine = server.createSSLEngine();
                    engine.setUseClientMode(false);
                    final SSLSocketChannel channel = new SSLSocketChannel(accepted, engine);
                    final ByteBuffer data = ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
                    // One write may take only part of the buffer, so the loop repeats until every
                    // byte has been handed to the channel.
                    while (data.hasRemaining()) {
                        channel.write(data);
                    }
                    // Closing ends the TLS stream, which lets the client's read loop see a
                    // negative count and stop.
                    channel.close();
                } catch (final IOException e) {
                    // The client refused the handshake.
                }
                return null;
            });
            try (SocketChannel connected = SocketChannel.open(listener.getLocalAddress())) {
                final SSLEngine engine = client.createSSLEngine();
                engine.setUseClientMode(true);
                final SSLSocketChannel channel = new SSLSocketChannel(connected, engine);
                final ByteBuffer received = ByteBuffer.allocate(1024);
                // read returns a negative count only at end of stream, while zero means nothing
                // has arrived yet, so the loop yields and tries again. The buffer has room for
                // 1024 bytes.
                while (channel.read(received) >= 0) {
                    Thread.yield();
                }
                // get rethrows, wrapped, any unchecked failure from the server thread, since
                // IOExceptions there were already swallowed.
                sending.get();
                // Only the bytes up to position were filled, for example 8 for "job data".
                return new String(received.array(), 0, received.position(), StandardCharsets.UTF_8);
            }
        } finally {
            // shutdownNow interrupts the server thread if it is still blocked, for example in
            // accept when the client never connected.
            executor.shutdownNow();
        }
    }

    @Test
    public void carriesDataOverTlsFromASelfSignedKeyToAClientTrustingItsCertificate() throws Exception {
        final KeyStore keys = new KeyStoreFactory().createKeyStore("service", PASSWORD, "CN=localhost, O=Cluster", 1);
        final SSLContext client = new SSLContextFactory().createClientSSLContext(keys.getCertificate("service"));
        assertEquals("job data", sendOverTls(keys, client, "job data"));
    }
}
