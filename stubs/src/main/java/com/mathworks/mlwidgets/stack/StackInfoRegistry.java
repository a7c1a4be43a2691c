/*
 * Stand-in for the host's registry of the engine's call stack: the last stack is the frame where
 * the engine's debugger stand-in stopped, none once it goes on. No change is told to listeners.
 */
package com.mathworks.mlwidgets.stack;

import com.mathworks.mlservices.MatlabDebugServices;

public final class StackInfoRegistry {
    private static volatile MatlabDebugServices.StackInfo sLastStackInfo;

    private StackInfoRegistry() {
    }

    public interface StackInfoChange {
        void stackChanged(MatlabDebugServices.StackInfo info);
    }

    public static MatlabDebugServices.StackInfo getLastStackInfo() {
        return sLastStackInfo;
    }

    public static void setLastStackInfo(MatlabDebugServices.StackInfo info) {
        sLastStackInfo = info;
    }

    public static void addListener(StackInfoChange listener) {
    }

    public static void removeListener(StackInfoChange listener) {
    }
}
