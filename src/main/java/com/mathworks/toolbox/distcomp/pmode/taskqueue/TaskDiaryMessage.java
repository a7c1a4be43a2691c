package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A message sent to the client, representing a piece of text read from a diary file.
 */
public final class TaskDiaryMessage implements TaskQueueReturnMessage {

    
    private static final long serialVersionUID = -5767098149816990490L;
    
    private final String fText;
    private final long fTaskID;
    // The following traces back to the request, to allow the client thread
    // to wake on the association between request and reply.
    private final long fSequence;
    
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    
    TaskDiaryMessage(final long sequence, final long taskID, final String text) {
        fSequence = sequence;
        fTaskID = taskID;
        fText = text;
    }
    
    @Override
    public String toString() {
        // Only the text length is shown, not the diary contents.
        return "TaskDiaryMessage{fText.length()=" + fText.length() + ", fTaskID=" + fTaskID + '}'; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * @return The text that was read from the diary file.
     */
    public String getString() {
        return fText;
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
        // A second dispose trips the assert when assertions are enabled. Otherwise it has no
        // effect.
        final boolean disposed = fIsDisposed.compareAndSet(false, true);
        assert disposed;
        // There is nothing to actually dispose of here.
    }

    @Override
    public long getOriginalSequenceNumber() {
        // Sequence number of the originating request, which the client uses to match this reply.
        return fSequence;
    }
}
