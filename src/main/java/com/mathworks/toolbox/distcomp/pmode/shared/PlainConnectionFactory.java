/*
 * Builds a PlainConnection by running a HandShake over the raw socket channel before the join
 * info's deadline. It connects when isClient is true and accepts otherwise. The handshake returns
 * the remote Instance that the connection records.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.nio.channels.SocketChannel;

public final class PlainConnectionFactory implements ConnectionFactory
{
    @Override
    public Connection createConnection(final SocketChannel socketChannel, final Instance localInstance, final JoinInfo joinInfo, final boolean isClient)
        throws HandShake.HandShakeException
    {
        final HandShake handShake = new HandShake();

        final Instance remoteInstance;
        final long handshakeDeadline = joinInfo.getHandShakeDeadline();
        if (isClient)
        {
            remoteInstance = handShake.connectHandShake(socketChannel, localInstance, handshakeDeadline);
        }
        else
        {
            remoteInstance = handShake.acceptHandShake(socketChannel, localInstance, handshakeDeadline);
        }

        return new PlainConnection(socketChannel, localInstance, remoteInstance, joinInfo);
    }
}
