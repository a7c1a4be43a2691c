/*
 * Stand-in for the host's engine connection: the engine is not here, so the command is shown.
 */
package com.mathworks.jmi;

public class MatlabMCR {
    public void evalNoOutput(String command) {
        Matlab.log("eval " + command);
    }
}
