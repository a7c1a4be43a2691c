/*
 * Stand-in for the host's command services: a command is handed to the engine (the engine
 * stand-in shows it).
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public final class MLExecuteServices {
    private MLExecuteServices() {
    }

    public static void executeCommand(String command) {
        Matlab.log("eval " + command);
    }
}
