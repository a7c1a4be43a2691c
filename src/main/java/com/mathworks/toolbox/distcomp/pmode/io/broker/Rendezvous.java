/*
 * Opens a blocking socket to the broker and sends a fixed 17-byte request naming the role and the
 * group. It then hands the socket to a connection factory, which shakes hands with whatever peer
 * the broker pairs it with. BrokeredActiveAcceptor and BrokeredConnector both call meet, differing
 * only in the role and the factory they pass.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.UUID;

/**
 * A side's meeting with its peer at the broker: it opens a socket to the broker and names its
 * group and whether it accepts or connects. Once the broker has paired it, the two sides shake
 * hands through the broker as over any other connection.
 */
final class Rendezvous {
    /**
     * The role byte goes first in the request; CONNECTING also makes meet create the connection as
     * the connector.
     */
    static final byte ACCEPTING = 0;
    static final byte CONNECTING = 1;

    private Rendezvous() {
    }

    static Connection meet(final InetSocketAddress broker, final byte role, final UUID group,
                           final ConnectionFactory connectionFactory, final Instance localInstance,
                           final JoinInfo joinInfo) throws PeerMessagingException {
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open(broker);
            // One role byte plus the group UUID's two longs: 1 + 8 + 8 = 17 bytes, written
            // big-endian, which is ByteBuffer's default order.
            final ByteBuffer request = ByteBuffer.allocate(17);
            request.put(role).putLong(group.getMostSignificantBits()).putLong(group.getLeastSignificantBits()).flip();
            // A single write may send only part of the buffer, so this loops until all 17 bytes
            // have gone.
            while (request.hasRemaining()) {
                channel.write(request);
            }
            // The request is written while the channel blocks; only afterwards is the channel made
            // non-blocking for the connection factory.
            channel.configureBlocking(false);
            return connectionFactory.createConnection(channel, localInstance, joinInfo, role == CONNECTING);
        } catch (IOException | HandShake.HandShakeException e) {
            // The channel is still null if the open itself failed, and then there is nothing to
            // close.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException closeFailure) {
                    e.addSuppressed(closeFailure);
                }
            }
            throw new PeerMessagingException("No peer of group " + group + " met at the broker " + broker, e);
        }
    }
}
