/*
 * Builds an SSLConnection by creating a fresh SSLEngine from a fixed SSLContext and wrapping the
 * socket channel in an SSLSocketChannel. It then runs a HandShake through that wrapper before the
 * join info's deadline. The client or server role, for both the engine and the handshake, comes
 * from the flag given at construction.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public final class SSLConnectionFactory implements ConnectionFactory
{
    private final SSLContext fSSLContext;
    private final boolean fUseClientMode;

    public SSLConnectionFactory(final SSLContext sslContext, final boolean useClientMode)
    {
        // A null context is rejected here rather than failing later, at the first createConnection
        // call.
        if (sslContext == null)
        {
            throw new IllegalArgumentException("sslContext cannot be null.");
        }
        fSSLContext = sslContext;
        fUseClientMode = useClientMode;
    }

    /**
     * Creates an SSLConnection from the given SocketChannel.
     *
     * @return created and connected SSLConnection
     */
    @Override
    public Connection createConnection(final SocketChannel socketChannel, final Instance localInstance, final JoinInfo joinInfo, final boolean isClient)
        throws HandShake.HandShakeException
    {
        // A new engine is made for each connection, since an SSLEngine holds the state of a single
        // SSL session.
        final SSLEngine sslEngine = fSSLContext.createSSLEngine();
        sslEngine.setUseClientMode(fUseClientMode);

        final SSLSocketChannel sslSocketChannel = new SSLSocketChannel(socketChannel, sslEngine);

        final HandShake handShake = new HandShake();
        final Instance remoteInstance;
        final long handshakeDeadline = joinInfo.getHandShakeDeadline();
        // The handshake side follows fUseClientMode, the same flag set on the engine, so the SSL
        // role and the handshake role agree.
        if (fUseClientMode)
        {
            remoteInstance = handShake.connectHandShake(sslSocketChannel, localInstance, handshakeDeadline);
        }
        else
        {
            remoteInstance = handShake.acceptHandShake(sslSocketChannel, localInstance, handshakeDeadline);
        }

        return new SSLConnection(sslSocketChannel, localInstance, remoteInstance, joinInfo);
    }
}
