/*
 * Stand-in for the host engine's pending result of a request. get() throws
 * MvmExecutionException when the evaluation failed and MvmCancellationException when it was
 * cancelled.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureResult<V> implements Future<V> {

    private final FutureTask<V> fTask;

    FutureResult(final FutureTask<V> task) {
        fTask = task;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return fTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return fTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return fTask.isDone();
    }

    @Override
    public V get() throws InterruptedException, MvmExecutionException {
        try {
            return fTask.get();
        } catch (final ExecutionException e) {
            throw translate(e);
        } catch (final CancellationException e) {
            throw cancelled();
        }
    }

    @Override
    public V get(final long timeout, final TimeUnit unit)
            throws InterruptedException, MvmExecutionException, TimeoutException {
        try {
            return fTask.get(timeout, unit);
        } catch (final ExecutionException e) {
            throw translate(e);
        } catch (final CancellationException e) {
            throw cancelled();
        }
    }

    private static MvmExecutionException translate(final ExecutionException e) {
        if (e.getCause() instanceof MvmException) {
            return new MvmExecutionException((MvmException) e.getCause());
        }
        return new MvmExecutionException(e.getCause());
    }

    private static MvmCancellationException cancelled() {
        return new MvmCancellationException(
                new MvmInterruptedException("Operation terminated by user during evaluation.", "MATLAB:interrupted"));
    }
}
