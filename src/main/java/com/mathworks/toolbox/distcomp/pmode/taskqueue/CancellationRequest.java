package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Task used to cancel an IP task in progress, note the sequence requested will be cancelled
 * regardless if it happens to be flushed or run.
 * 
 */
public final class CancellationRequest implements TaskQueueRequestMessage {

    private static final long serialVersionUID = 4010856600736968741L;

    private final long fTaskID;

    private final long fSequence;

    /**
     * Disposal only flips this flag; this request holds no buffers to free.
     */
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    /**
     * Constructor to perform a cancellation of a specific client request in the task queue
     * 
     * @param sequence The sequence number of the request to be cancelled
     * @param ID The ID of the task associated with this request and to be cancelled
     */
    public CancellationRequest(final long sequence,
                               final long ID) {
        // Sequence comes first and task ID second; swapping them would target a different request.
        fSequence = sequence;
        fTaskID = ID;
    }

    @Override
    public long getTaskID() {
        return fTaskID;
    }

    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    @Override
    public void dispose() {
        // A second call leaves the state unchanged and fails only when assertions are enabled.
        final boolean succeeded = fIsDisposed.compareAndSet(false, true);
        assert (succeeded);
    }

    /**
     * Retrieve the sequence number of the particular request to cancel
     * 
     * @return The sequence number of the particular request to cancel
     */
    @Override
    public long getSequenceNumber() {
        return fSequence;
    }
}
