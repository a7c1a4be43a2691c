/*
 * Runs HandShake between the two ends of a loopback socket to check its two failure cases.
 * connectTo starts a listener and lets one thread accept, then either answer the handshake or stay
 * silent. Meanwhile the test thread runs the connecting handshake, which is expected to throw, and
 * the messages from both sides are returned for the assertions.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class HandShakeTest {

    private static PeerInstance instance(final UUID group) {
        return new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
    }

    /** A handshake attempt of the connecting side; the accepting side is given its instance. */
    private static String connectTo(final Instance accepting, final Instance connecting, final boolean acceptorAnswers)
        throws Exception {
        try (ServerSocketChannel listener = ServerSocketChannel.open()) {
            // Port 0 takes any free port on loopback.
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            final Future<?> acceptor = Executors.newSingleThreadExecutor().submit(() -> {
                try (SocketChannel channel = listener.accept()) {
                    if (acceptorAnswers) {
                        channel.configureBlocking(false);
                        // Deadlines are absolute times in milliseconds; the acceptor gets five
                        // seconds.
                        new HandShake().acceptHandShake(channel, accepting, System.currentTimeMillis() + 5000);
                    } else {
                        // The silent acceptor holds the connection open for two seconds without a
                        // word, longer than the connector's 500 ms deadline.
                        Thread.sleep(2000);
                    }
                }
                return null;
            });
            try (SocketChannel channel = SocketChannel.open(listener.getLocalAddress())) {
                channel.configureBlocking(false);
                // Both channels are non-blocking, so each handshake runs against its deadline
                // rather than blocking in a read.
                new HandShake().connectHandShake(channel, connecting, System.currentTimeMillis() + 500);
                fail("the handshake succeeded");
            } catch (HandShake.HandShakeException e) {
                try {
                    acceptor.get();
                } catch (Exception acceptorFailure) {
                    // When the acceptor also failed, its cause's message is appended after ' / ',
                    // so the assertion can match text from either side.
                    return e.getMessage() + " / " + acceptorFailure.getCause().getMessage();
                }
                return e.getMessage();
            }
        }
        return null;
    }

    @Test
    public void aPeerOfAnotherGroupIsRefusedAndASilentOneTimesOut() throws Exception {
        // Two random groups make the instances strangers, and the handshake reports that one is
        // not in the group.
        final String otherGroup = connectTo(instance(UUID.randomUUID()), instance(UUID.randomUUID()), true);
        assertTrue(otherGroup, otherGroup.contains("is not in the group"));
        final String silent = connectTo(instance(UUID.randomUUID()), instance(UUID.randomUUID()), false);
        assertTrue(silent, silent.startsWith("The handshake did not complete by its deadline"));
    }
}
