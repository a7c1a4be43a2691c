package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.TimeUnit;

/**
 * An Interactive Abstract class for a task in the queue, the actual work done by the task is left to the 
 * derived classes
 * 
 */
abstract class AbstractTask implements Task {

    /** The unique id number of this task, note that this is distinct from a request sequence number */
    private final long fID;

    AbstractTask(final long id) {
        // An ID of -1 is rejected, but only when assertions are enabled.
        assert (id != -1) : "Task construction with invalid ID";
        fID = id;
    }

    @Override
    public final State getState() {
        // State, cancellation and waiting all live in the remote future; this class keeps only the
        // ID.
        return getRemoteFuture().getState();
    }

    @Override
    public final void cancel(final Exception cause) {
        // Always allows interrupting a running task; the cause is kept by the future.
        getRemoteFuture().cancel(true, cause);
    }

    @Override
    public final boolean isCancelled() {
        return getRemoteFuture().isCancelled();
    }

    @Override
    public final long getID() {
        return fID;
    }

    @Override
    public final boolean await(final long timeout,
                               final TimeUnit unit) throws InterruptedException {
        return getRemoteFuture().await(timeout, unit);
    }
}
