/*
 * Stand-in for the host's handle on the running language runtime of this process: the engine is
 * not here, so a command is shown.
 */
package com.mathworks.jmi;

public class MatlabMCR {
    public void evalNoOutput(String command) {
        Matlab.log("eval " + command);
    }

    /** Calls the function with its output to the command window. */
    public Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }
}
