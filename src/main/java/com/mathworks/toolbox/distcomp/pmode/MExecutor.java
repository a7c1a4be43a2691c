/*
 * The session forwards every MExecutorCommand to dispatch; on a lab the implementation is
 * LabMExecutorImpl, and destroy is called when the session closes.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * Evaluates the command strings and interrupts that arrive as {@link MExecutorCommand}s.
 */
interface MExecutor {
    void dispatch(MExecutorCommand command, Instance sourceProc);

    void eval(MEvalCommand command);

    void interrupt(MInteractiveInterrupt command);

    /**
     * Releases what the executor holds; it takes no commands afterwards.
     */
    void destroy();
}
