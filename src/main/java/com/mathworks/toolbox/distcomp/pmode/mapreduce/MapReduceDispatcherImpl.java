/*
 * Routes each incoming MapReduce message to the sink registered at that moment. It always disposes
 * the message afterwards, whether dispatch succeeds, is interrupted or throws.
 */
package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public class MapReduceDispatcherImpl implements MapReduceDispatcher {
    private final CommunicationGroup fCommGroup;
    /**
     * Atomic so that a sink set from one thread is seen by the dispatching thread. It stays null
     * until setSink is called, and messages must tolerate that null.
     */
    private final AtomicReference<Sink> fKeyValueSinkRef = new AtomicReference<Sink>();

    public MapReduceDispatcherImpl( final CommunicationGroup commGroup ) {
        fCommGroup = commGroup;
    }

    public void dispatch( final MapReduceMessage message, final Instance instance ) {
        try {
            message.dispatch( fKeyValueSinkRef.get(), instance, fCommGroup );
        } catch ( InterruptedException ie ) {
            // Restores the interrupt flag that the exception cleared, so callers further up the
            // stack still see it.
            Thread.currentThread().interrupt();
        } catch ( Throwable ex ) {
            Log.LOGGER.log(  Level.SEVERE, "MapReduceDispatcherImpl: " +
                              "Exception caught while dispatching MapReduceMessage.", ex );
        } finally {
            // Disposal happens here, so message implementations must not dispose themselves inside
            // dispatch.
            message.dispose();
        }
    }

    public void setSink( final Sink mq ) {
        fKeyValueSinkRef.set( mq );
    }
}
