package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * A message that is sent to the worker processes to interrupt the execution of
 * the currently running command.
 */
public class MInterrupt extends MDispatchableCommand {

    private static final long serialVersionUID = -3711860174448393867L;

    @Override
    public void dispatch(final ReturnGroup returnGroup,
                         final Instance sourceProcessInstance,
                         final SessionService sessSrv) {
        // Interrupt the currently running statement.
        final CompletionObserver observer = new CompletionObserver() {
            // The reply carries this message's sequence number, so the sender can match it to the
            // interrupt it sent.
            public void completed(final int rawStatus, final Object context) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupt successfully completed, returning to: " + sourceProcessInstance);

                // Tell the source process that the command has been interrupted.
                final MInterruptResult result = new MInterruptResult(rawStatus, getSequenceNumber());
                returnGroup.returnTo(getSourceProcess(), result);
            }
        };

        // Nothing is returned until the observer's completed callback runs.
        DebugUtils.interruptMatlabClearDebugStateUseMwmpi(observer);
    }
}
