/*
 * Stops MATLAB by evaluating exit on the MCR fetched once at construction, and reports this
 * process's id as the one to restart.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.worker.desktopservices.Exit;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.EvalFlags;

/**
 * Ends MATLAB. Requests still waiting for MATLAB without a timeout stop waiting.
 */
public class ExitImpl implements Exit {
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();

    @Override
    public void exit() {
        // Set first, so the flag is raised before exit is handed to MATLAB.
        EvalFlags.finished = true;
        matlab.evalNoOutput("exit");
    }

    /**
     * The process to restart when MATLAB is to be restarted: this one.
     */
    @Override
    public int getMatlabRestartPid() {
        return (int) ProcessHandle.current().pid();
    }
}
