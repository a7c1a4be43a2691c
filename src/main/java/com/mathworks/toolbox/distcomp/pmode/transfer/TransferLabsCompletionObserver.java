/*
 * Collects the responses of the labs running a transfer command and reports one outcome to the
 * TransferMonitor. handleLabList must be called first, because it creates the response tracker
 * that the other handlers use. Each aborted lab or execution status counts as one response, and
 * once all have arrived completed() picks the result. Interruption takes precedence over failure,
 * and with neither the monitor is told the remote side finished. All handlers are synchronized on
 * the observer.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;

/**
 * This completion observer watches the labs taking part in a data transfer.
 * After each lab has responded, either through a lab aborted notification
 * or an execution status, the transfer monitor is told the outcome.
 */
class TransferLabsCompletionObserver implements LabsCompletionObserver {
    
    
    ///// PRIVATE INTERFACE /////////////////////////////////////////////////////////
    
    private final TransferMonitor fMonitor;
    
    private final long fTransferSeqNumber;
    private final ProcessInstance fSrcID;
    
    /**
     * Only output from the source process is appended, for use in the failure message.
     */
    private String fCmdWinOutput;
    
    /**
     * Null until handleLabList runs.
     */
    private LabsResponseVector<ProcessInstance> fResponses; 
    
    private boolean fWasInterrupted;
    private boolean fFailed;
    
    
    //// CONSTRUCTORS AND OVERRIDEN METHODS ///////////////////////////////////////
    
    
    TransferLabsCompletionObserver(long fTransferSeqNumber, ProcessInstance fSrcID, TransferMonitor monitor) {
        super();
        this.fTransferSeqNumber = fTransferSeqNumber;
        this.fSrcID = fSrcID;
        this.fMonitor = monitor;
        // Starts empty so output can be appended, and a failure report carries an empty string if
        // the source printed nothing.
        this.fCmdWinOutput = "";
    }

    @Override
    public synchronized void handleLabList(List<ProcessInstance> labs) {
        fResponses = new LabsResponseVector<ProcessInstance>(labs);
    }
    
    @Override
    public synchronized void handleOutput(String output, ProcessInstance procInstance) {
        if (procInstance.equals(fSrcID) && output != null) {
            fCmdWinOutput += output;
        }
    }

    @Override
    public synchronized void handleLabAborted(ProcessInstance stoppedProcess) {
        // An aborted lab counts as a response but sets neither flag.
        fResponses.receivedResponse(stoppedProcess);
        if (fResponses.hasAllResponses()) {
            completed();
        }
    }

    @Override
    public synchronized void handleExecStatus(int status, ProcessInstance procInst) {
        // Recorded before the status is examined, so hasAllResponses below includes this lab.
        fResponses.receivedResponse(procInst);
        
        switch(Matlab.getExecutionStatus(status)) {
            case 0:
                // Completed, everything is fine
                break;
            case 4:
                // Interrupted
                fWasInterrupted = true;
                break;
            // Any status other than the two cases above marks the transfer as failed.
            default:
                fFailed = true;
        }
        
        if (fResponses.hasAllResponses()) {
            completed();
        }
    }
    
    /**
     * Example: one lab reports an interruption and another fails, so the interrupted error is the
     * one sent, since it is checked first.
     */
    private void completed() {
        if (fWasInterrupted) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Labs were interrupted during the transfer.");
            fMonitor.setOutsideLocalMError(TransferError.getLabsInterruptedError(fTransferSeqNumber));
        } else if(fFailed) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Labs completed transfer command earlier than expected.");
            fMonitor.setOutsideLocalMError(TransferError.getLabsUnexpectedError(fTransferSeqNumber, fSrcID, fCmdWinOutput));
        } else {
            fMonitor.setRemoteFinished();
        }
    }
}
