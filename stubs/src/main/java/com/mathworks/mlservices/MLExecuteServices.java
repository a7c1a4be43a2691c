/*
 * Stand-in for the host's command services: a command is handed to the engine (the engine
 * stand-in shows it), as if typed at the command
 * window; when the engine has run it, the execution listeners are told its status.
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCRFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MLExecuteServices {
    private static final List<MLExecutionListener> LISTENERS = new CopyOnWriteArrayList<>();

    private MLExecuteServices() {
    }

    public static void addMLExecutionListener(MLExecutionListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeMLExecutionListener(MLExecutionListener listener) {
        LISTENERS.remove(listener);
    }

    public static void executeCommand(final String command) {
        MatlabMCRFactory.getForCurrentMCR().whenMatlabReady(() -> {
            Matlab.log("eval " + command);
            final MLExecutionEvent event = new MLExecutionEvent(MLExecuteServices.class,
                    Matlab.rawStatus(Matlab.BASE_PROMPT, 0, 0));
            for (MLExecutionListener listener : LISTENERS) {
                listener.stateChanged(event);
            }
        });
    }
}
