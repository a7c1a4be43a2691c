/*
 * Connection backed directly by an unencrypted SocketChannel. Every read, write, open check and
 * close passes straight to the channel, and any exception the channel throws propagates unwrapped.
 * The constructor hands the local and remote instances and the join info to the Connection base
 * class.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * An unencrypted Connection over a plain SocketChannel.
 */
public final class PlainConnection extends Connection
{
    private final SocketChannel fSocketChannel;

    public PlainConnection(final SocketChannel socketChannel, final Instance localInstance, final Instance remoteInstance, final JoinInfo parentJoinInfo)
    {
        super(localInstance, remoteInstance, parentJoinInfo);
        fSocketChannel = socketChannel;
    }

    /**
     * Returns false, where SSLConnection returns true.
     */
    @Override
    public boolean mustResumeIncompleteReads()
    {
        return false;
    }

    /**
     * The socket channel itself is returned, since no wrapping layer sits between it and a
     * selector.
     */
    @Override
    public SelectableChannel getSelectableChannel()
    {
        return fSocketChannel;
    }

    @Override
    public String toString()
    {
        return "PlainConnection{" + "fSocketChannel=" + fSocketChannel + ", fRemoteInstance=" + getRemoteInstance()
            + ", fJoinInfo=" + getJoinInfo() + '}';
    }

    /**
     * A shorter form than toString, naming only the class, the channel and the remote instance.
     */
    public String getLogString()
    {
        return getClass().getSimpleName() + " on " + fSocketChannel + " to " + getRemoteInstance();
    }

    // -- Communication (plain)

    public int read(ByteBuffer byteBuffer) throws IOException
    {
        // Returns the count the channel reports, which is -1 at end of stream and may be 0 on a
        // non-blocking channel.
        return fSocketChannel.read(byteBuffer);
    }

    public long read(final ByteBuffer[] dsts, final int offset, final int length) throws IOException
    {
        return fSocketChannel.read(dsts, offset, length);
    }

    public long read(final ByteBuffer[] dsts) throws IOException
    {
        return fSocketChannel.read(dsts);
    }

    public long write(final ByteBuffer[] srcs, final int offset, final int length) throws IOException
    {
        return fSocketChannel.write(srcs, offset, length);
    }

    public long write(final ByteBuffer[] srcs) throws IOException
    {
        return fSocketChannel.write(srcs);
    }

    public int write(final ByteBuffer src) throws IOException
    {
        return fSocketChannel.write(src);
    }

    public boolean isOpen()
    {
        return fSocketChannel.isOpen();
    }

    public void close() throws IOException
    {
        fSocketChannel.close();
    }
}
