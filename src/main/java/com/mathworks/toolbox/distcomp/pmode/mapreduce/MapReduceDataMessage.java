/*
 * Carries a set of byte buffer handles to a sink on another instance and frees them when disposed.
 * The constructor keeps its own duplicated handles, and dispatch hands the sink a copy of the
 * array. Dispose frees each handle at most once. The array field is transient and is exchanged
 * through getByteBuffers and setByteBuffers.
 */
package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapReduceDataMessage implements MapReduceMessage, BufferTransferrable {
    private transient ByteBufferHandle[] fChannels;
    // use an atomic just to get a nice compareAndSet() behavior
    private final AtomicBoolean fIsDisposed = new AtomicBoolean( false );

    public MapReduceDataMessage( final ByteBufferHandle... channels ) {
        // Since ByteBufferHandles keep count of the total number of outstanding links,
        // we need to duplicate() each of them.
        fChannels = new ByteBufferHandle[channels.length];
        for ( int ii = 0; ii < channels.length; ii++ ) {
            fChannels[ii] = channels[ii].duplicate();
        }
    }

    public void dispatch( final Sink sink,
                          final Instance instance,
                          final CommunicationGroup commGroup ) {
        if ( sink != null ) {
            // Only the array is copied and the handles are shared. A sink that keeps them must
            // duplicate them, because MapReduceDispatcherImpl disposes this message, freeing them,
            // as soon as dispatch returns. With a null sink the data is dropped and later freed by
            // dispose.
            sink.add( Arrays.copyOf( fChannels, fChannels.length ) );
        }
    }

    public ByteBufferHandle[] getByteBuffers() {
        return Arrays.copyOf( fChannels, fChannels.length );
    }

    public void setByteBuffers( final ByteBufferHandle[] buffers ) {
        // Expects a single call on an instance whose fChannels is still null, so no held handles
        // are overwritten without being freed.
        assert ( fChannels == null ) :
                "setByteBuffers(ByteBufferHandle[] called multiple times)";
        fChannels = Arrays.copyOf( buffers, buffers.length );
    }

    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    public void dispose() {
        // compareAndSet lets only the first caller free the handles, so two threads disposing at
        // once cannot free any handle twice.
        if ( fIsDisposed.compareAndSet( false, true ) ) {
            for ( ByteBufferHandle channel : fChannels ) {
                channel.free();
            }
        } else {
            assert false : "dispose() called multiple times.";
        }
    }
}
