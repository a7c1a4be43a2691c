package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 *  Used to return status after we evaluate a command
 *
 */
class CmdExecResults extends DefaultFinalReturnMessage {

    /**
     * Changing this makes previously serialized instances incompatible.
     */
    private static final long serialVersionUID = -1185955843856992659L;
    
    // Raw status of the evaluated command
    private int fRawStatus;
    
    // These entities represent the unpacking of the raw status, and
    // are set at construction time
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;
    
    public CmdExecResults(int rawStatus, long originalSeqNumber) {
        // The sequence number ties these results to the command they report on.
        super(originalSeqNumber);
        
        fRawStatus         = rawStatus;
        // All three values are decoded once, here. The getters return the stored values and never
        // re-decode fRawStatus.
        fInputRequester    = Matlab.getInputRequester(rawStatus);
        fExecutionStatus   = Matlab.getExecutionStatus(rawStatus);
        fCodeBlockStatus   = Matlab.getCodeBlockStatus(rawStatus);
    }
    
    /**
     * Returns the execution status extracted from raw status
     */
    public int getExecutionStatus() {
        return fExecutionStatus;
    }
    
    /**
     * Returns the code block status
     */
    public int getCodeBlockStatus() {
        return fCodeBlockStatus;
    }
    
    /**
     * Returns the input requester as decoded from the raw status.
     */
    public int getInputRequester() {
        return fInputRequester;
    }
    
    /**
     * Gets the raw status.
     */
    public int getRawStatus() {
        return fRawStatus;
    }
    
    
    public String toString() {
        // Multi-line output: one line each for the command number, the raw status and the three
        // decoded values.
        return  new StringBuilder("Command execution results for command ").
            append(fOriginalSequenceNumber).append("\n").
            append("Raw status ").append(fRawStatus).append("\n").
            append("Input requester ").append(fInputRequester).append("\n").
            append("Execution status ").append(fExecutionStatus).append("\n").
            append("Code block status ").append(fCodeBlockStatus).toString();
    }
}
