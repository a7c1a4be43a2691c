package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives a single {@link FevalResult} Message, Marks the latch complete.
 * Upon being disposed it will {@link FevalResult#dispose() dispose} any 
 * received results. 
 * 
 * <p>If a result is aborted then the result will never
 * be received so the latch is complete and the result never needs to be
 * disposed.</p>
 * 
 * <p>If this observer is disposed before results are received, 
 * then the result is disposed once the result is received.</p> 
 * 
 * 
 *
 * @see FevalResult
 */
public class SingleRemoteEvaluationObserver implements RoleMessageObserver {

    /**
     * Guarded by this object's monitor, together with fFreed.
     */
    private FevalResult fResult = null;
    private final CountDownLatch fLatch = new CountDownLatch(1);
    /**
     * Atomic so dispose() can set it without taking the lock. The check that acts on it runs under
     * the lock.
     */
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    /**
     * True once nothing remains to dispose: after an abort, when zero returns were expected, or
     * after the result was disposed. This prevents disposing twice.
     */
    private boolean fFreed = false;
    
    public SingleRemoteEvaluationObserver() {
        super();
    }
    
    /**
     * {@inheritDoc}
     * Ignores any non-{@code FevalResult} ReturnMessages.  Must not be
     * called more than once.
     */
    @Override
    public final synchronized void completed(final ReturnMessage result, 
                                             final ProcessInstance fromInstance) {
        // Other message types leave the latch untouched, so await keeps waiting for a real result.
        if (result instanceof FevalResult) {
            fResult = (FevalResult) result;
            fLatch.countDown();
            // Covers dispose() having been called before the result arrived.
            disposeResultIfReceivedAndDisposed();
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void aborted(final long sequenceNumber,
                                     final ProcessInstance fromInstance) {
        fLatch.countDown();
        fFreed = true;
    }

    /**
     * {@inheritDoc}
     * @throws AssertionError if more than one return is expected
     */
    @Override
    public synchronized void expectReturnsFrom(final long sequenceNumber,
                                               final List<ProcessInstance> forInstances) {
        final int expectedReturns = forInstances.size();
        // Only zero or one return is supported. With assertions off, larger counts pass unchecked.
        assert expectedReturns == 0 || expectedReturns == 1;
        if (expectedReturns == 0) {
            // Won't be getting a result for this sequence - mark latch as completed.
            fLatch.countDown();
            fFreed = true;
        }
    }
    
    /** 
     * If the result has been received and then the 
     * {@link SingleRemoteEvaluationObserver} has been {@link #dispose() disposed}
     * then we dispose of the result.
     */
    private synchronized void disposeResultIfReceivedAndDisposed() {
        // await with a zero timeout is a non-blocking test of whether the latch has reached zero.
        // After an abort it is true, but fFreed is already set, so nothing is disposed.
        if (await(0, TimeUnit.SECONDS) && fDisposed.get() && !fFreed) {
            assert this.fResult != null : "Didn't have result to dispose";
            this.fResult.dispose();
            fFreed = true;
        }
    }
    
    /**
     * The user of this observer is no longer interested in this result and any 
     * received results should be disposed. 
     */
    public final void dispose() {
        // The flag is set before the check. Whether this call or completed() runs second, that
        // call sees both conditions, and the lock plus fFreed ensure the result is disposed only
        // once.
        this.fDisposed.set(true);
        disposeResultIfReceivedAndDisposed();
    }
    
    /** 
     * Await the latch of the result or aborted message
     * @return {@code true} if the result has been received or the sequence is
     * aborted. {@code false} if the wait times out or is interrupted.
     */
    public final boolean await(final long timeout, final TimeUnit unit) {
        try {
            // Interruption is reported as false, the same as a timeout.
            return this.fLatch.await(timeout, unit);
        } catch (final InterruptedException e) {
            return false;
        }
    }

    /**
     * Returns the feval result that this Observer received.  Must not be called
     * until the result is received, otherwise {@code null} is returned.
     */
    public final synchronized FevalResult getResult() {
        // With assertions off, a missing result is returned as null.
        assert this.fResult != null : "Null result!";
        return this.fResult;
    }
    
    
}
