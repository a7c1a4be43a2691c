package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Pushes buffers to one peer instance; flush waits for that peer's reply to a flush request.
 */
public class PeerSink implements Sink {

    private final SessionService fSession;
    private final Instance fInstance;
    private final CommunicationGroup fCommGroup;
    private final FlushMarker fFlushMarker = new FlushMarker();

    public PeerSink( final Instance instance,
                     final SessionService session,
                     final CommunicationGroup comm ) {
        fInstance = instance;
        fSession = session;
        fCommGroup = comm;
    }

    /**
     * add and flush share this lock, so a flush follows every add made before it.
     */
    public synchronized void add( final ByteBufferHandle... channels ) {
        assert fSession.isSessionRunning();
        final MapReduceMessage message = new MapReduceDataMessage( channels );
        try {
            fCommGroup.sendTo( fInstance, message );
        } finally {
            // Disposed whether or not sending succeeded; the message duplicated the handles, so
            // the caller keeps its own.
            message.dispose();
        }
        // Reached only if sendTo did not throw.
        fFlushMarker.setNewFlushRequired();
    }

    public synchronized void flush() throws InterruptedException {
        assert fSession.isSessionRunning();
        // When no new latch is created, the previous one, or null, is waited on without sending a
        // request.
        final CountDownLatch newPromise = fFlushMarker.initializeNewFlushIfRequired();
        if ( newPromise != null ) {
            sendFlushRequest( newPromise );
        }
        // wait for any outstanding promise
        fFlushMarker.await();
    }

    public synchronized boolean flush( final long timeout,
                                       final TimeUnit unit )
            throws InterruptedException {
        assert fSession.isSessionRunning();
        final CountDownLatch newPromise = fFlushMarker.initializeNewFlushIfRequired();
        if ( newPromise != null ) {
            sendFlushRequest( newPromise );
        }
        // wait for any outstanding promise
        return fFlushMarker.await( timeout, unit );
    }

    /*
     * Sends a MapReduceFlushMessage to the peer instance; the given promise
     * is counted down once the peer's response has been received.
     */
    private void sendFlushRequest( final CountDownLatch promise ) {
        final MapReduceFlushMessage message = new MapReduceFlushMessage();
        try {
            fCommGroup.sendTo( fInstance, message, new AbstractMessageObserver() {
                @Override
                public void completed( final ReturnMessage reply,
                                       final Instance instance ) {
                    // Any completed reply releases the promise; its content is not used.
                    promise.countDown();
                }
            } );
        } finally {
            message.dispose();
        }
    }

    /**
     * The FlushMarker class represents a strategy for determining whether a
     * flush function currently pending for this instance can be shared.
     *
     * <p>The typical pattern of usage is:
     * <blockquote><pre>
     * 1. If data has been modified, {@link #setNewFlushRequired()}
     * 2. Call {@link #initializeNewFlushIfRequired()}, which will return
     *    a {@link CountDownLatch} non-{@code null} instance if a new
     *    flush/promise process should be created.
     * 3. Regardless, wait on the returned promise using the {@link #await}
     *    function of the FlushMarker instance.
     * </pre></blockquote>
     */
    private static class FlushMarker {
        /**
         * Both fields are guarded by the marker's own lock.
         */
        private boolean fNewFlushRequired = false;
        private CountDownLatch fLatestCountDownLatch = null;
        public synchronized void setNewFlushRequired() {
            fNewFlushRequired = true;
        }
        public synchronized CountDownLatch initializeNewFlushIfRequired() {
            if ( fNewFlushRequired ) {
                fLatestCountDownLatch = new CountDownLatch( 1 );
            }
            return fLatestCountDownLatch;
        }
        /**
         * The latch is read under the marker lock but awaited outside it. flush still holds the
         * PeerSink lock meanwhile, so other add calls wait.
         */
        public void await() throws InterruptedException {
            final CountDownLatch promise = getLatestCountDownLatch();
            if ( promise == null ) {
                return;
            }
            promise.await();
        }
        public boolean await( final long timeout, final TimeUnit unit )
                throws InterruptedException {
            final CountDownLatch promise = getLatestCountDownLatch();
            // With no latch there is nothing to wait for, so this reports success.
            return promise == null || promise.await( timeout, unit );
        }
        private synchronized CountDownLatch getLatestCountDownLatch() {
            return fLatestCountDownLatch;
        }

    }
}
