/*
 * Base for the reply to an feval command. It keeps the command's sequence number via
 * DefaultFinalReturnMessage, the requested output count, and an exception that is null on success.
 * Subclasses decide how the result data is stored and whether dispose releases anything.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

abstract class FevalResult extends DefaultFinalReturnMessage {
    private static final long serialVersionUID = 7769876770478374913L;
    private final Exception fExceptionOrNull;
    private final int fNlhs;

    FevalResult(long sequenceNumber, int nlhs, Exception exceptionOrNull) {
        super(sequenceNumber);
        this.fNlhs = nlhs;
        this.fExceptionOrNull = exceptionOrNull;
    }

    /**
     * Success only means that no exception was recorded; the result data is not checked.
     */
    public boolean isSuccess() {
        return this.fExceptionOrNull == null;
    }

    public Exception getException() {
        return this.fExceptionOrNull;
    }

    public abstract Object getResult();

    public abstract void dispose();

    public int getNlhs() {
        return this.fNlhs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Uses the sequence number field inherited from the base message; on success the exception
        // prints as null.
        builder.append("Command execution results for command ").append(this.fOriginalSequenceNumber).append("\n").append("Exception: ").append(this.fExceptionOrNull);
        return builder.toString();
    }
}
