/*
 * Routes output and execution status coming back from labs to the observer of the current command,
 * and ignores replies that belong to other commands. setCurrentCommand records a sequence number
 * and an observer, and every handler looks up its observer through getObserver, which returns null
 * unless the reply's sequence number matches. Output and status are delivered on the session's
 * listener executor; after the observer is told, the labs state tracker is told as well, even when
 * no observer matched. Abort notices and expected-lab lists go to the observer directly on the
 * calling thread.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

class RemoteResultsHandlerImpl implements RemoteResultsHandler {

    /** threading support for listener notification */
    private final ExecutorService fListenerExec;

    /** for error notification in case of trouble */
    private final ErrorHandler fErrorHandler;
    
    /** Informed whenever output or status arrives from a lab */
    private final LabsStateTracker fLabsStateTracker;

    /** The ID for the current command, for ignoring previous command outputs. */
    private long fSequenceNumber;

    /** The observer to handle the returned output */
    private LabsCompletionObserver fCmdObserver;


    
    /**
     * Create a results handler with no current command.
     */
    RemoteResultsHandlerImpl(SessionService session, LabsStateTracker labsStateTracker) {
        fListenerExec = session.getListenerExecutor();
        fLabsStateTracker = labsStateTracker;
        fErrorHandler = session.getErrorHandler();
        // With -1 as the sequence number, getObserver returns null for every reply not numbered -1
        // until setCurrentCommand is called.
        fSequenceNumber = -1;
        fCmdObserver = null;
    }
    

    // Javadoc inherited
    @Override
    public synchronized void handleOutput(final CmdWinOutput winOutput, final ProcessInstance srcID) {
        assert winOutput != null : "Command window output object must not be null.";
        
        // The observer is read under this object's lock before the task is queued. A later
        // setCurrentCommand therefore cannot redirect this output to a different observer.
        final LabsCompletionObserver observer = getObserver(winOutput.getOriginalSequenceNumber());
        try {
            fListenerExec.execute(new Runnable() {
                public void run() {
                    PackageInfo.LOGGER.log(
                            DistcompLevel.FIVE, 
                            "Command " + winOutput.getOriginalSequenceNumber()
                            + " on lab " + srcID
                            + " returned the output:\n" + winOutput.toString());

                    // Now inform listeners.
                    if (observer != null && winOutput.fWinOutput != null) {
                        for (int i = 0; i < winOutput.fWinOutput.length; i++) {
                            try {
                                // Each output element is passed on separately. A Throwable from
                                // the observer is caught and logged so that the remaining elements
                                // are still delivered and outputArrived still runs.
                                observer.handleOutput(winOutput.fWinOutput[i], srcID);
                            } catch (Throwable t) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsCompletionObserver threw a Throwable.", t);
                            }
                        }
                    }

                    //HANDLE LAB NOT RESPONDING
                    fLabsStateTracker.outputArrived(winOutput.getOriginalSequenceNumber(), srcID);
                }
            });
        } catch (RejectedExecutionException rejected) {
            // If the executor rejects the task, neither the observer nor the tracker hears about
            // this output; the rejection is reported to the error handler instead.
            fErrorHandler.executorError(rejected);
        }
    }
    

    // Javadoc inherited
    @Override
    public synchronized void handleExecStatus(final CmdExecResults execResults, final ProcessInstance srcID) {
        assert execResults != null : "Command exec results object must not be null.";

        final long counter = execResults.getOriginalSequenceNumber();
        final LabsCompletionObserver observer = getObserver(counter);
        // The values are copied into final locals because the anonymous task can only capture
        // final variables.
        final int rawStatus = execResults.getRawStatus();

        try {
            fListenerExec.execute(new Runnable() {
                public void run() {
                    PackageInfo.LOGGER.log(
                            DistcompLevel.FIVE, 
                            "Command " + counter + " on lab " + srcID + " finished with status:\n" + rawStatus);
                    
                    if (observer != null) {
                        try {
                            // The catch keeps an observer failure from stopping the statusArrived
                            // call that follows.
                            observer.handleExecStatus(rawStatus, srcID);
                        } catch (Throwable t) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsCompletionObserver threw a Throwable.", t);
                        }
                    }

                    //HANDLE LAB NOT RESPONDING
                    fLabsStateTracker.statusArrived(rawStatus, counter, srcID);
                }
            });
        } catch (RejectedExecutionException rejected) {
            fErrorHandler.executorError(rejected);
        }
    }

    
    // Javadoc inherited
    public void handleLabAborted(long sequenceNumber, ProcessInstance procID) {
        // Runs on the caller's thread rather than the executor. It is not synchronized, but
        // getObserver is, so it still reads a consistent sequence number and observer pair.
        LabsCompletionObserver observer = getObserver(sequenceNumber);
        if (observer != null) {
            observer.handleLabAborted(procID);
        }
    }

    
    // Javadoc inherited
    public void handleExpectReturns(long sequenceNumber, List<ProcessInstance> labList) {
        LabsCompletionObserver observer = getObserver(sequenceNumber);
        if (observer != null) {
            observer.handleLabList(labList);
        }
    }

    
    // Javadoc inherited
    public synchronized void setCurrentCommand(long sequenceNumber, LabsCompletionObserver observer) {
        fSequenceNumber = sequenceNumber;
        fCmdObserver = observer;
    }

    
    /**
     * Example: if the current command is 7, a late reply for command 6 gets null and is dropped by
     * its caller.
     */
    private synchronized LabsCompletionObserver getObserver(long requested) {
        if (fSequenceNumber == requested) {
            return fCmdObserver;
        } else {
            return null;
        }
    }
}
