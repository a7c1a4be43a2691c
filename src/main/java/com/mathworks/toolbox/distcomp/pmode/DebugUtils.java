/*
 * A single helper that resets a lab's MATLAB by interrupting it and then evaluating one combined
 * command string.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * Brings a lab's MATLAB back to its prompt.
 */
final class DebugUtils {
    private DebugUtils() {
    }

    /**
     * Interrupts the running statement, leaves the debugger and clears the breakpoints, and makes
     * the lab use its MPI again. The observer gets the status once MATLAB is back at the prompt.
     */
    static void interruptMatlabClearDebugStateUseMwmpi(final CompletionObserver observer) {
        final MatlabMCR matlab = MatlabRefStore.getMatlabRef();
        matlab.interrupt();
        // The three commands are joined into one string and one eval, so they run in this order
        // and the observer is called once, for all of them.
        matlab.eval(SessionConstants.sDBQUIT_COMMAND + SessionConstants.sDBCLEAR_COMMAND
                    + SessionConstants.sUSE_MWMPI_COMMAND, observer);
    }
}
