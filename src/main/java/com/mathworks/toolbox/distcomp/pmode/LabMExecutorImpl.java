/*
 * Runs MEvalCommands in the lab's MATLAB through its completion callback and answers
 * MInteractiveInterrupts; every answer travels back through the return group given at
 * construction.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Evaluates the client's commands in the lab's MATLAB. The command window output goes back to
 * the client while the command runs, and its status once it has finished; an interrupt brings
 * MATLAB back to its prompt and reports the status.
 */
class LabMExecutorImpl extends MExecutorImpl {
    private final ReturnGroup fReturnGroup;
    private final MResultsHandler fResultsHandler;
    private final MatlabMCR fMCR;

    LabMExecutorImpl(final ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
        fResultsHandler = new MResultsHandler(returnGroup);
        fMCR = MatlabRefStore.getMatlabRef();
    }

    @Override
    public void eval(final MEvalCommand command) {
        final long sequenceNumber = command.getSequenceNumber();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Evaluating the command " + sequenceNumber + " '" + command.fCommand + "'");
        // Registers the command and its sender with the results handler before the eval is
        // started, so they are known by the time completion arrives.
        fResultsHandler.commandAboutToStart(sequenceNumber, command.getSourceProcess());
        fMCR.eval(command.fCommand, new CompletionObserver() {
            @Override
            public void completed(final int rawStatus, final Object context) {
                // On completion the handler first hears that the command ended and then gets the
                // raw status for deadlock detection, in that order.
                fResultsHandler.commandCompleted(sequenceNumber, command.fCommand);
                fResultsHandler.deadlockDetectionCompleted(sequenceNumber, rawStatus, command.fCommand);
            }
        });
    }

    @Override
    public void interrupt(final MInteractiveInterrupt command) {
        DebugUtils.interruptMatlabClearDebugStateUseMwmpi(new CompletionObserver() {
            @Override
            public void completed(final int rawStatus, final Object context) {
                // The answer goes to whoever sent the interrupt, carrying the interrupt's own
                // sequence number and the raw status after the reset.
                fReturnGroup.returnTo(command.getSourceProcess(),
                                      new MInterruptResult(rawStatus, command.getSequenceNumber()));
            }
        });
    }

    @Override
    public void destroy() {
    }
}
