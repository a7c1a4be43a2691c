package com.mathworks.toolbox.distcomp.util.securesocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

/**
 * A byte channel that reads and writes over a socket channel, encrypting and
 * decrypting the data with an SSLEngine.
 */
public final class SSLSocketChannel implements ByteChannel,
    ScatteringByteChannel, GatheringByteChannel {

    private final SocketChannel fSocketChannel;

    private final SSLByteChannel fSSLByteChannel;

    /**
     * Create the channel for a socket channel using the given SSLEngine.
     *
     * @param sc the socket channel.
     * @param sslEngine the SSLEngine used to wrap and unwrap data.
     */
    public SSLSocketChannel(SocketChannel sc, SSLEngine sslEngine) {
        fSocketChannel = sc;
        // Closing sc goes through the SSL channel, which sends close_notify first.
        fSSLByteChannel = new SSLByteChannel(sc, sslEngine);
    }

    /**
     * Return the selectable channel that this channel is attached to.
     *
     * @return the selectable channel that this channel is attached to.
     */
    public SelectableChannel getSelectableChannel() {
        // Exposed for selector registration. Readiness reflects raw socket bytes: a ready socket
        // may still give a read of 0 when only part of a record arrived. Decrypted bytes left over
        // from an earlier read do not make the socket ready.
        return fSocketChannel;
    }

    public long write(ByteBuffer[] srcs, int offset, int length)
        throws IOException {
        return fSSLByteChannel.write(srcs, offset, length);
    }

    public long write(ByteBuffer[] srcs) throws IOException {
        return fSSLByteChannel.write(srcs);
    }

    public int write(ByteBuffer src) throws IOException {
        return fSSLByteChannel.write(src);
    }

    public long read(ByteBuffer[] dsts, int offset, int length)
        throws IOException {
        return fSSLByteChannel.read(dsts, offset, length);
    }

    public long read(ByteBuffer[] dsts) throws IOException {
        return fSSLByteChannel.read(dsts);
    }

    public int read(ByteBuffer dst) throws IOException {
        return fSSLByteChannel.read(dst);
    }

    @Override
    public String toString() {
        return "SSLSocketChannel{"
            + "fSSLEngineManager=" + fSSLByteChannel
            + ", fSocketChannel=" + fSocketChannel
            + '}';
    }

    public boolean isOpen() {
        // Reports the state of the underlying socket, not of the SSL session.
        return fSSLByteChannel.isOpen();
    }

    public void close() throws IOException {
        // Flushes, closes the engine and then closes the socket, which is closed even if the
        // earlier steps throw.
        fSSLByteChannel.close();
    }

    public InetSocketAddress getRemoteSocketAddress() {
        // The cast holds for TCP sockets; an unconnected socket yields null.
        return (InetSocketAddress)fSocketChannel.socket().getRemoteSocketAddress();
    }

    public InetSocketAddress getLocalSocketAddress() {
        return (InetSocketAddress)fSocketChannel.socket().getLocalSocketAddress();
    }
}
