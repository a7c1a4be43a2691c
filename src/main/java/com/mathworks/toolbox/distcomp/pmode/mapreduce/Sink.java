package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.TimeUnit;

/**
 * A Sink is an interface for pushing {@link ByteBufferHandle ByteBuffer}
 * buffers to a destination, and for flushing it, i.e. waiting until the
 * buffers pushed so far have been handled.
 *
 */
public interface Sink {
    public void add( final ByteBufferHandle... channels );
    public void flush() throws InterruptedException;
    /**
     * Returns false if the timeout elapses before the flush completes.
     */
    public boolean flush( long timeout, TimeUnit unit ) throws InterruptedException;
}
