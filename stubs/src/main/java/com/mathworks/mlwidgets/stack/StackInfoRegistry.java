/*
 * Stand-in for the host's registry of the engine's call stack. The engine stand-in never stops
 * in the debugger, so there is no stack and no change to tell.
 */
package com.mathworks.mlwidgets.stack;

import com.mathworks.mlservices.MatlabDebugServices;

public final class StackInfoRegistry {
    private StackInfoRegistry() {
    }

    public interface StackInfoChange {
        void stackChanged(MatlabDebugServices.StackInfo info);
    }

    public static MatlabDebugServices.StackInfo getLastStackInfo() {
        return null;
    }

    public static void addListener(StackInfoChange listener) {
    }

    public static void removeListener(StackInfoChange listener) {
    }
}
