/*
 * ExecutorService wrapper that caps how many Runnables handed to the wrapped executor can be
 * queued or running at once. A fair Semaphore holds one permit per slot. execute takes a permit
 * before passing the task on and blocks the caller when none is left, and the task's wrapper gives
 * the permit back when it finishes. Lifecycle methods delegate to the wrapped executor, while the
 * submit and invoke methods are not supported, so execute is the only way to hand over work.
 */
package com.mathworks.toolbox.distcomp.util;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps the given <code>ExecutorService</code>, blocking when limit on number
 * of Runnables executing has been reached.
 * <p/>
 * This class is used to limit the amount of work provided to the wrapped
 * executor.
 *
 */
public class LimitedQueueExecutor implements ExecutorService {

    private final ExecutorService fExecutor;
    /**
     * Starts with maxPendingOrRunning permits, and fairness makes blocked callers of execute
     * proceed in arrival order.
     */
    private final Semaphore fExecutePermission;

    /**
     * @param executor Executor wrapped by this class.  Should not be null.
     * @param maxPendingOrRunning Limit number of Runnables passed to the
     * <code>fExecutor</code> which have either not yet executed or are still
     * executing.  Must be greater than 0.
     */
    public LimitedQueueExecutor(final ExecutorService executor, final int maxPendingOrRunning) {
        // These checks run only with assertions enabled; otherwise the limit goes straight to the
        // Semaphore constructor.
        assert (executor != null) : 
            "Executor must not be null.";
        assert (maxPendingOrRunning > 0) : 
            "Max number of pending/running must be > 0.";
        fExecutor = executor;
        fExecutePermission = new Semaphore(maxPendingOrRunning, true);
    }

    /**
     * 
     * @throws RejectedExecutionException If <code>cmd</code> is rejected by the
     * wrapped {@link #fExecutor}.
     */
    @Override
    public void execute(final Runnable cmd) throws RejectedExecutionException {
        assert (cmd != null) : 
            "Runnables should not be null.";
        
        // Wait for a permit to become available
        fExecutePermission.acquireUninterruptibly();
        
        // acquireUninterruptibly keeps waiting even if the calling thread is interrupted. With a
        // limit of 2 and two tasks queued or running, a third execute blocks until one of them
        // completes. If the wrapped executor rejects the task, the permit is released before the
        // exception is rethrown, so the slot is not lost.
        try {
            // The permit is released by the wrapping Runnable, not by the caller, so the slot
            // stays taken until the wrapped executor has actually run the task.
            fExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The release is in a finally block, so a task that throws still frees its
                    // slot; without it, each failing task would permanently shrink the limit.
                    try {
                        cmd.run();
                    } finally {
                        // Release permission to execute a task
                        fExecutePermission.release();
                    }
                }
            });
        } catch (RejectedExecutionException x) {
            // Release permission to execute a task
            fExecutePermission.release();
            // And alert the caller
            throw x;
        }
    }
    
    /**
     *
     * Delegates to the wrapped {@link ExecutorService#shutdown()}.
     */
    @Override
    public void shutdown() {
        // No state is kept here, so shutdown, shutdownNow and the status queries act directly on
        // the wrapped executor.
        fExecutor.shutdown();

    }

    /**
     * Delegates to the wrapped {@link ExecutorService#shutdownNow()}.
     */
    @Override
    public List<Runnable> shutdownNow() {
        return fExecutor.shutdownNow();
    }

    /**
     * Delegates to the wrapped {@link ExecutorService#isShutdown()}.
     */
    @Override
    public boolean isShutdown() {
        return fExecutor.isShutdown();
    }

    /**
     * Delegates to the wrapped {@link ExecutorService#isTerminated()}.
     */
    @Override
    public boolean isTerminated() {
        return fExecutor.isTerminated();
    }

    /**
     * Delegates to the wrapped {@link ExecutorService#awaitTermination(long, TimeUnit)}.
     * @throws InterruptedException If thrown by the wrapped executor's <code>awaitTermination</code> method.
     */
    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit)
    throws InterruptedException {
        return fExecutor.awaitTermination(timeout, unit);
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> Future<T> submit(final Callable<T> callable) {
        // Only execute goes through the permit. Every submit, invokeAll and invokeAny variant
        // throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> Future<T> submit(final Runnable runnable, final T result) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public Future<?> submit(final Runnable runnable) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks)
    throws InterruptedException {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks,
            final long timeout, final TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks)
    throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks,
            final long timeout, final TimeUnit unit) throws InterruptedException,
    ExecutionException, TimeoutException {
        throw new UnsupportedOperationException("Not implemented.");
    }

}
