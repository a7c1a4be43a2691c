/*
 * Connection that sends and receives through an SSLSocketChannel, which wraps the socket with an
 * SSLEngine. Each read, write and close forwards to that wrapper and turns the unchecked
 * BufferOverflowException and BufferUnderflowException into an IOException. That message names the
 * operation and includes this connection's toString, so callers handling only IOException also get
 * these failures.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;

/**
 * An SSL encrypted Connection.
 */
public final class SSLConnection extends Connection
{
    private final SSLSocketChannel fSSLSocketChannel;

    public SSLConnection(final SSLSocketChannel sslSocketChannel, final Instance localInstance, final Instance remoteInstance, final JoinInfo parentJoinInfo)
    {
        super(localInstance, remoteInstance, parentJoinInfo);
        fSSLSocketChannel = sslSocketChannel;
    }

    @Override
    public SelectableChannel getSelectableChannel()
    {
        // Delegates to the wrapper and returns the selectable channel it exposes, not the wrapper
        // itself.
        return fSSLSocketChannel.getSelectableChannel();
    }

    @Override
    public String toString()
    {
        return "SSLConnection{" + "fRemoteInstance=" + getRemoteInstance() + ", fSSLSocketChannel=" + fSSLSocketChannel
            + ", fJoinInfo=" + getJoinInfo() + '}';
    }

    @Override
    public boolean mustResumeIncompleteReads()
    {
        // Returns true, where PlainConnection returns false; callers decide how to handle reads
        // from this flag.
        return true;
    }
    
    @Override
    public String getLogString()
    {
        return getClass().getSimpleName() + " on " + fSSLSocketChannel + " to " + getRemoteInstance();
    }

    // -- Communication (SSL)

    public long write(final ByteBuffer[] srcs, final int offset, final int length) throws IOException
    {
        try
        {
            // The two buffer exceptions are runtime exceptions from inside the wrapper. Converting
            // them keeps them on the IOException path, and the message records the remote
            // instance, channel and join info involved.
            return fSSLSocketChannel.write(srcs, offset, length);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while writing to " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    public long write(final ByteBuffer[] srcs) throws IOException
    {
        try
        {
            return fSSLSocketChannel.write(srcs);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while writing to " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    public int write(final ByteBuffer byteBuffer) throws IOException
    {
        try
        {
            return fSSLSocketChannel.write(byteBuffer);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while writing to " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    public long read(final ByteBuffer[] dsts, final int offset, final int length) throws IOException
    {
        try
        {
            // Reads convert the same two exceptions, with "reading from" in the message so logs
            // show the direction of the failure.
            return fSSLSocketChannel.read(dsts, offset, length);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while reading from " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    public long read(final ByteBuffer[] dsts) throws IOException
    {
        try
        {
            return fSSLSocketChannel.read(dsts);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while reading from " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    public int read(final ByteBuffer dst) throws IOException
    {
        try
        {
            return fSSLSocketChannel.read(dst);
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while reading from " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    public boolean isOpen()
    {
        return fSSLSocketChannel.isOpen();
    }

    public void close() throws IOException
    {
        try
        {
            // Close is guarded the same way, converting either buffer exception into an
            // IOException whose message says "while closing".
            fSSLSocketChannel.close();
        }
        catch (BufferOverflowException e)
        {
            throw new IOException("Buffer overflow while closing " + this, e);
        }
        catch (BufferUnderflowException e)
        {
            throw new IOException("Buffer underflow while closing " + this, e);
        }
    }
}
