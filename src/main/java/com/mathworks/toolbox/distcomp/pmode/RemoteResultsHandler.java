package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.List;

/**
 * Remote results handler listens for results from the back end labs and passes 
 * them on to the observer of the current command.
 * 
 * This handles the following results:
 *  -command window output
 *  -command execution status
 *  -Lab aborted, so that we don't have to wait
 *  -Lab list so that we can wait for the necessary data to return
 * 
 */
interface RemoteResultsHandler {
    
    /**
     * Tell the receiver that command window output has become available
     * @param winOutput
     * @param srcID
     */
    public void handleOutput(CmdWinOutput winOutput, ProcessInstance srcID);

    
    /**
     * Tell the receiver that the exec status has become available
     * @param execResults
     * @param srcID
     */
    public void handleExecStatus(CmdExecResults execResults, ProcessInstance srcID);
    
    /**
     * Tell the receiver that the procID has aborted, and it will never respond for
     * the given sequenceNumber
     * 
     * @param sequenceNumber
     * @param procID
     */
    public void handleLabAborted(long sequenceNumber, ProcessInstance procID);
    
    /**
     * Tell the receiver that the list of labs that will return for the given
     * sequenceNumber has arrived, so it can perform appropriate completion checking.
     * 
     * @param sequenceNumber
     * @param labList
     */
    public void handleExpectReturns(long sequenceNumber, List<ProcessInstance> labList);
    
    /**
     * Tell the implementer that the current command issued to all labs
     * has the given sequence number and should be observed by the provided
     * observer.
     * Output or responses for any other sequence number are not passed to
     * the observer.
     */
    public void setCurrentCommand(long sequenceNumber, LabsCompletionObserver observer);
}
