/*
 * Stand-in for the host editor's start: editors' debugger observers are handed to the engine's
 * debugger services.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;

public final class EditorStartup {
    private EditorStartup() {
    }

    public static void addDebugObserver(MatlabDebugObserver observer) {
        MatlabDebugServices.addDefaultObserverListener(observer);
    }
}
