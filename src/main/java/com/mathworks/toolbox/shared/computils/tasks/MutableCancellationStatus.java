/*
 * A one-way flag: cancel sets it and nothing resets it.
 */
package com.mathworks.toolbox.shared.computils.tasks;

/**
 * A cancellation status that its owner cancels; once cancelled it stays cancelled.
 */
public class MutableCancellationStatus implements CancellationStatus {
    /**
     * Volatile, so a cancel from one thread is seen by the task polling on another.
     */
    private volatile boolean fCancelled = false;

    public void cancel() {
        fCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return fCancelled;
    }
}
