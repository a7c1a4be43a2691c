package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Tracks the command status of the labs. A command is considered FINISHED
 * when every connected lab has responded to it; the idle listener is then
 * informed so that the next command can be evaluated (see {@link Labs}).
 */
class LabsStateTrackerImpl implements LabsStateTracker {

    private final ErrorHandler fErrorHandler;

    /**
     * The current command. This is simply used for determining whether or not
     * the statuses returned from the labs are consistent.
     */
    private long fSequenceNumber;

    /**
     * A LabsResponseVector indicates whether we have received a response from
     * a lab. It is used so we can ensure that we receive a response from every
     * lab that is connected to.
     */
    private final LabsResponseVector<ProcessInstance> fCommandResponses;

    /**
     * Tracks the commands' execution status and consistency.
     */
    private final RawMatlabStatusTracker fExecStatus;

    /**
     * Listens for when the labs are idle.
     */
    private LabsStateListener fIdleListener;

    /**
     * Executes listeners asynchronously.
     */
    private final ExecutorService fListenerExec;

    /**
     * Indicates that no command is running.
     */
    private static final int NO_COMMAND_RUNNING = -1;


    /**
     * Both the response vector and the status tracker are built from the same lab list that
     * LabsImpl holds.
     */
    public LabsStateTrackerImpl(final SessionService sessionSrv,
                                final List<ProcessInstance> labs) {
        fListenerExec = sessionSrv.getListenerExecutor();
        fErrorHandler = sessionSrv.getErrorHandler();
        // -1 marks no command. A real sequence number of -1 could not be told apart from idle.
        fSequenceNumber = NO_COMMAND_RUNNING;
        fExecStatus = new RawMatlabStatusTracker(labs);
        fIdleListener = null;
        fCommandResponses = new LabsResponseVector<ProcessInstance>(labs);
    }

    // Inherited interface.
    public synchronized void cmdStarting(long seqNo) {
        // One command at a time. fSequenceNumber returns to NO_COMMAND_RUNNING only in
        // updateIfComplete, after every lab has answered.
        assert fSequenceNumber == NO_COMMAND_RUNNING : "Cannot execute two commands simultaneously on the labs.";
        fSequenceNumber = seqNo;
        // Wait for responses from the labs for this sequence number.
        fCommandResponses.clearAll();
        fExecStatus.prepareForNewCommand();
    }

    // Inherited interface.
    public synchronized void interruptStarting() {
        // Tell the consistency tracker that an interrupt is about to be
        // sent out to the labs.
        fExecStatus.setPossiblyInterrupted();
    }

    // Inherited interface.
    public synchronized void outputArrived(long seqNo, ProcessInstance inst) {
        // Output does not count as a response. Only statusArrived and communicationLost can
        // complete a command.
        assert fSequenceNumber == seqNo : "Received command window output from lab " + inst + " for an unknown command " + seqNo + ".\n";
    }

    /**
     * Check to see if we have all of the responses necessary to consider the
     * labs idle. We may have received those responses or have noted that we
     * won't receive them due to lost communication.
     */
    private synchronized void updateIfComplete() {
        // State is reset before the listener is queued, so the next command's cmdStarting
        // assertion passes.
        if (fCommandResponses.hasAllResponses()) {
            fSequenceNumber = NO_COMMAND_RUNNING;
            fCommandResponses.clearAll();
            // An inconsistency is only logged and asserted; the idle listener still runs.
            if (!fExecStatus.isOK()) {
                // Serious problem - the command execution status is
                // inconsistent among the labs when it shouldn't be
                final String prob = "Command execution status for command is " +
                    "inconsistent across the labs:\n" + fExecStatus.toString();
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, prob);
                assert false : prob;    // this should never happen
            }
            // Null until setIdleListener; completion still resets state without it.
            if (fIdleListener != null) {
                runIdleListener();
            }
        }
    }

    // Inherited interface.
    public synchronized void statusArrived(int rawStatus, long seqNo, ProcessInstance inst) {
        assert fSequenceNumber == seqNo : "Received command execution status from lab " + inst + " for an unknown command " + seqNo + ".\n";
        // Record that a response has been received
        fCommandResponses.receivedResponse(inst);
        // Record the response
        fExecStatus.setStatus(rawStatus, inst);
        // Lets see if we have what we need...
        updateIfComplete();
    }

    // Inherited interface.
    public synchronized void setIdleListener(final LabsStateListener listener) {
        assert fIdleListener == null : "Setting the idle listener twice.";
        fIdleListener = listener;
    }

    // Inherited interface.
    public synchronized void communicationLost(final ProcessInstance pi) {
        // see whether we are now complete
        fCommandResponses.communicationLost(pi);
        fExecStatus.communicationLost(pi);
        // A lost lab may have been the last one outstanding, so completion is rechecked.
        // communicationEstablished does not recheck.
        updateIfComplete();
    }

    // Inherited interface.
    public synchronized void communicationEstablished(final ProcessInstance pi) {
        // record communication in the responses vector and status tracker
        fCommandResponses.communicationEstablished(pi);
        fExecStatus.communicationEstablished(pi);
    }

    /**
     * Runs the idle listener on the listener executor. Any throwables
     * are caught and logged.
     */
    private void runIdleListener() {
        try {
            // The listener runs on the executor, never inside this tracker's lock. LabsImpl calls
            // into the tracker while holding its own lock, and onLabsAreIdle takes that lock.
            fListenerExec.execute(new Runnable() {

                // make sure we get the listener to be called
                final LabsStateListener fListener = fIdleListener;

                public void run() {
                    // Catching everything keeps a failing listener from propagating into the
                    // executor.
                    try {
                        fListener.labsAreIdle();
                    } catch (Throwable t) {
                        // catch everything
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsStateListener threw a Throwable.", t);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A rejected task, for example after executor shutdown, means the idle listener never
            // runs; only the error handler is told.
            fErrorHandler.executorError(e);
        }
    }
}
