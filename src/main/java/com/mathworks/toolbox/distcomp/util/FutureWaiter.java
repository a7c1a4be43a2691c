/*
 * Waits for FutureResult objects on one daemon worker thread, then calls a completion callback
 * with either the result or the failure. waitAndTrigger queues a WaitTask into a single-thread
 * pool whose bounded queue limits how many waits can be pending. Tasks run one at a time in
 * submission order, so a long-running future delays every later callback. Each task polls get()
 * with a timeout until it returns, unwraps MVM exceptions, and skips the callback once destroy has
 * set the shared quit flag. destroy must be called once and stops the worker at once.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmInterruptedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Maintains a queue of {@link #waitAndTrigger} tasks.
 * There exists one thread running tasks stored in this queue in FIFO order.
 */
public final class FutureWaiter {

    /**
     * Bounds only a single get() call, so a log line appears every minute while waiting. The task
     * keeps waiting with no overall limit.
     */
    private static final long GET_TIMEOUT_SECONDS = 60;

    // Flag which indicates whether this FutureWaiter has been destroyed.
    // This starts as false and is only altered once when it becomes true
    private final AtomicBoolean fShouldQuit;
    // Thread pool used to wait for FutureResult to complete
    private final ThreadPoolExecutor fThreadPool;
    
    /**
     * Called when the {@code FutureResult.get()} has completed
     *
     */
    public interface OnFutureCompletion {
        
        /**
         * This method will trigger once the {@code FutureResult.get()}
         * method has returned.
         *
         * @param result Result object yielded from the {@link FutureResult#get} method.
         * @param error Exception yielded from the {@link FutureResult#get} if
         *         there was a problem executing, {@code null} otherwise.
         */
        void run(Object result, Exception error);
    }
    
    /**
     * Creates a new future-waiter.
     * <p/>
     * The {@code FutureWaiter} starts a new thread using a thread-pool.
     *
     * @param capacity Maximum number of tasks permitted to be ready to execute
     *   before subsequent requests for {@code waitAndTrigger} are rejected.
     */
    public FutureWaiter(final int capacity) {
        fShouldQuit = new AtomicBoolean(false);
        
        final NamedThreadFactory threadFactory = NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " fThreadPool-", PackageInfo.LOGGER);
        // With core and maximum size both 1, the keep-alive time has no effect. The pool uses the
        // default abort policy: when one task is running and capacity more are queued, the next
        // waitAndTrigger throws RejectedExecutionException. A capacity below 1 makes the
        // LinkedBlockingQueue constructor throw IllegalArgumentException.
        fThreadPool = new ThreadPoolExecutor(
                // A single thread
                1, 1, 
                // doesn't really matter
                100, TimeUnit.SECONDS, 
                // handles all the queuing
                new LinkedBlockingQueue<Runnable>(capacity), 
                // create daemon thread
                threadFactory);
    }

    /**
     * Runnable task which waits for {@link FutureResult#get()} to complete.  Upon completion,
     * triggers a call to the supplied {@link OnFutureCompletion#run(Object, Exception)}
     * method.
     */
    private final class WaitTask
        implements Runnable {
        
        private FutureResult fFuture;
        private OnFutureCompletion fToTrigger;
        
        WaitTask(final FutureResult future, final OnFutureCompletion toTrigger) {
            fFuture = future;
            fToTrigger = toTrigger;
        }
        
        /** {@inheritDoc} */
        @Override
        public void run() {
            // Initialize to null as a sanity check
            Object result = null;
            Exception error = null;
            try {
                // Loop until get() returns without timing out
                boolean done = false;
                // A TimeoutException only logs and retries. The loop ends only when the future
                // completes, fails or is cancelled, or when get() throws InterruptedException.
                while (!done) {
                    try {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter about to invoke get() on " + fFuture);
                        result = fFuture.get(GET_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        done = true;
                    } catch (TimeoutException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter still waiting for get() on " + fFuture);
                    }
                }
            } catch (MvmExecutionException e) {
                // When the MVM exception carries an MVM cause, that cause is passed on instead of
                // the wrapper; otherwise the wrapper itself is.
                final MvmException mvmException = e.getMvmCause();
                if (mvmException == null) {
                    error = e;
                } else {
                    error = mvmException;
                }
            } catch (MvmCancellationException e) {
                final MvmInterruptedException mvmException = e.getMvmCause();
                if (mvmException == null) {
                    error = e;
                } else {
                    error = mvmException;
                }
            } catch (CancellationException | InterruptedException e) {
                // Plain cancellation and interruption are passed to the callback unchanged, as the
                // error.
                error = e;
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected RuntimeException.", e);
                // Unexpected runtime exceptions and errors are logged and rethrown, so the
                // callback is not run for them.
                throw e;
            } catch (Error e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected Error.", e);
                throw e;
            } finally {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter completed get() loop.");
            }
            
            // Log result or error
            if (error == null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter successfully completed a get() on " + fFuture);
            } else {
                // The error passes through RemoteMatlabException.maybeWrapMvmException before it
                // is logged, and the callback receives whatever that call returns.
                error = RemoteMatlabException.maybeWrapMvmException(error);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter caught an exception during get() on " + fFuture, error);
            }
            // Only trigger the callback if we should not quit
            if (!fShouldQuit.get()) {
                fToTrigger.run(result, error);
            }
        }
    }
    
    /**
     * Submit a {@code FutureResult} that should be waited on until completion,
     * upon which time the {@link OnFutureCompletion#run} method will be triggered.
     * @param future {@code FutureResult} that is waited for,
     *     unless cancelled via {@link FutureResult#cancel(boolean)}.
     * @param toTrigger Instance method to run once the
     *    {@code future.get()} has returned
     */
    public void waitAndTrigger(final FutureResult future,
                               final OnFutureCompletion toTrigger) {
        // execute throws RejectedExecutionException when the queue is full or after destroy, and
        // the log line is then not written.
        fThreadPool.execute(new WaitTask(future, toTrigger));
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "FutureWaiter.waitAndTrigger(" + future + ", " + toTrigger + ")");
    }
    
    /**
     * Does not block and should only be called once.  Shuts the thread pool
     * down immediately; callbacks of tasks that have yet to be triggered
     * will not be run.
     */
    public void destroy() {
        
        // If shouldQuit was already set then this method must not have been
        // called correctly.
        final boolean wasDestroyed = fShouldQuit.getAndSet(true);
        
        // The assertion applies only with assertions enabled; otherwise a second call just repeats
        // shutdownNow.
        assert !wasDestroyed :
            "FutureWaiter destroyed multiple times.";
        
        // shutdownNow interrupts the running task and discards the queued ones, so their callbacks
        // never run.
        fThreadPool.shutdownNow();
    }
    
}
