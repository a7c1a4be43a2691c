/*
 * Acts as a barrier request. On the receiving instance it flushes the local sink. It then always
 * sends back a final response tagged with this message's sequence number, which the sender uses to
 * match the reply and release whoever is waiting on the flush.
 */
package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The MapReduceFlushMessage flushes the receiving Sink and then returns a
 * response to the sending instance.
 *
 */
public class MapReduceFlushMessage implements MapReduceMessage, ObservableMessage {

    /**
     * Taken from the shared generator at construction, so each flush request gets its own ID,
     * which the reply echoes back.
     */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
    private final AtomicBoolean fIsDisposed = new AtomicBoolean( false );

    public void dispatch( final Sink sink,
                          final Instance instance,
                          final CommunicationGroup commGroup ) throws InterruptedException {
        try {
            if ( sink != null ) {
                sink.flush();
            }
        } finally {
            // Placed in finally so the reply goes out even when there is no sink or flush throws
            // or is interrupted. Otherwise the sender would wait for a reply that never arrives.
            commGroup.returnTo( instance,
                                new SinkResponse( fSequenceNumber ) );
        }
    }

    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    public void dispose() {
        // There is nothing to free here. The flag only records disposal, and a second call trips
        // the assertion.
        final boolean updated = fIsDisposed.compareAndSet( false, true );
        assert updated : "dispose() called multiple times.";
    }

    private static class SinkResponse implements FinalReturnMessage {
        private final long fSequenceNumber;

        private SinkResponse( final long sequenceNumber ) {
            fSequenceNumber = sequenceNumber;
        }

        public long getOriginalSequenceNumber() {
            return fSequenceNumber;
        }
    }
}
