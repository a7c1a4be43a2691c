package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * A message that is received from the worker processes when they have
 * terminated the currently running command.
 */
class MInterruptResult extends DefaultFinalReturnMessage {

    /**
     * Fields are assigned only in the constructor and have no setters.
     */
    private static final long serialVersionUID = -4600277766224587391L;

    /**
     * The raw status that we received.
     */
    private int fRawStatus;

    /**
     * The input requester from the raw status.
     */
    private int fInputRequester;

    /**
     * The execution status from the raw status.
     */
    private int fExecutionStatus;

    /**
     * The code block status from the raw status.
     */
    private int fCodeBlockStatus;

    /**
     * @param rawStatus The raw execution status
     * @param sequenceNumber The sequence number of the interrupted command
     */
    public MInterruptResult(final int rawStatus, final long sequenceNumber) {
        super(sequenceNumber);
        fRawStatus = rawStatus;
        // The three parts are decoded once from the raw status. The raw value is also kept, since
        // LabsImpl forwards getRawStatus() to observers.
        fInputRequester = Matlab.getInputRequester(rawStatus);
        fExecutionStatus = Matlab.getExecutionStatus(rawStatus);
        fCodeBlockStatus = Matlab.getCodeBlockStatus(rawStatus);
    }
    
    public int getExecutionStatus() {
        return fExecutionStatus;
    }

    public int getCodeBlockStatus() {
        return fCodeBlockStatus;
    }

    public int getInputRequester() {
        return fInputRequester;
    }

    public int getRawStatus() {
        return fRawStatus;
    }

    @Override
    public String toString() {
        return "Command execution results for command " + fOriginalSequenceNumber + "\n"
            + "Raw status " + fRawStatus + "\n"
            + "Input requester " + fInputRequester + "\n"
            + "Execution status " + fExecutionStatus + "\n"
            + "Code block status " + fCodeBlockStatus;
    }
}
