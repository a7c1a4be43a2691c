/*
 * Implements a future whose completion is decided by whichever of set or cancel first takes the
 * object's monitor; get waits on that monitor until one of them marks it done. A cancel first
 * claims the future, then calls performCancellation without holding the monitor, then stores the
 * returned cause and wakes the waiters. get then either returns the stored result or throws
 * CancellationException.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Future} that is completed by calling {@link #set} or {@link #cancel}. On cancel a
 * subclass does its part in {@link #performCancellation}; the exception it returns becomes the
 * cause of the {@link CancellationException} that {@link #get} throws.
 *
 * @param <T> the type of the result
 */
public abstract class EasyFuture<T> implements Future<T> {

    /**
     * Set once by set or cancel and never cleared, so every later completion attempt returns
     * false.
     */
    private boolean fDone = false;
    private boolean fCancelled = false;
    private T fResult;
    private Exception fCancellationCause;

    /**
     * Completes this future with the result, unless it is already done.
     *
     * @return true if this call completed it
     */
    protected final boolean set(final T result) {
        synchronized (this) {
            if (fDone) {
                return false;
            }
            fResult = result;
            fDone = true;
            notifyAll();
        }
        return true;
    }

    /**
     * Does the subclass's part of a cancel, outside this future's lock.
     *
     * @return the cause of the cancellation, or null
     */
    protected abstract Exception performCancellation(boolean mayInterruptIfRunning);

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // Claiming the future here makes a racing set return false, and a second cancel also
        // returns false.
        synchronized (this) {
            if (fDone) {
                return false;
            }
            fDone = true;
            fCancelled = true;
        }
        final Exception cause = performCancellation(mayInterruptIfRunning);
        synchronized (this) {
            fCancellationCause = cause;
            // Wakes threads blocked in get, which then see fCancelled and throw.
            notifyAll();
        }
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return fCancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return fDone;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!fDone) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized T get(final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The remaining time is recomputed from a fixed deadline after each wake, so spurious or
        // early wakeups do not extend the total wait. A timeout of zero or less throws
        // TimeoutException at once unless the future is already done.
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        long left = unit.toNanos(timeout);
        while (!fDone) {
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
            left = deadline - System.nanoTime();
        }
        return result();
    }

    private T result() {
        if (fCancelled) {
            final CancellationException e = new CancellationException("The future was cancelled.");
            e.initCause(fCancellationCause);
            throw e;
        }
        return fResult;
    }
}
