/*
 * A final return message tied to the sequence number of the command it answers, holding the
 * failure if there was one.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * A lab's answer to a command that sends it an attached file: success, or the failure.
 */
public final class DependencyCommandResult extends DefaultFinalReturnMessage {
    private static final long serialVersionUID = 1L;

    private Throwable fException;

    DependencyCommandResult(final long originalSequenceNumber) {
        super(originalSequenceNumber);
    }

    void setException(final Throwable exception) {
        fException = exception;
    }

    public boolean commandCompletedSucessfully() {
        // Success is the absence of an exception: a result never given one, or given null, counts
        // as completed.
        return fException == null;
    }

    public Throwable getException() {
        return fException;
    }
}
