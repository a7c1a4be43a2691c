package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * Peforms command dispatching for classes that implement the MExecutor
 * interface.
 *
 */
abstract class MExecutorImpl implements MExecutor {

    /**
     * MInteractiveEvalCommand, a subclass of MEvalCommand, also takes the eval branch.
     */
    public void dispatch(MExecutorCommand command, Instance sourceProc) {
        if (command instanceof MEvalCommand) {
            eval((MEvalCommand) command);
        } else if (command instanceof MInteractiveInterrupt) {
            interrupt((MInteractiveInterrupt) command);
        }
        // any other command type is ignored
    }
}
