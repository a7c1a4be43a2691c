package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/**
 * A Callable that has been enhanced to provide an interface for helping cleanup after interrupts.
 */
public interface CancellableTask<T> extends Callable<T> {

    /**
     * Perform any cleanup necessary to complete prior to attempting the cancellation of the
     * invocation of the {@link #call()} method. Note that the implementation of the {@link #call()}
     * method must handle when this method is called during the invocation of the {@code call()}
     * method.
     */
    void cancel();

    /**
     * Create a new Future that can manage the cancellation of this Callable.
     * <p>
     * Note that any cancellation attempt on the Future returned by this method will result in the
     * {@link #cancel} method being called on this CancellableTask.
     */
    RunnableFuture<T> newTask();
}
