/*
 * Stand-in for the host editor's breakpoint utilities: the engine's one debugger.
 */
package com.mathworks.mde.editor.breakpoints;

public final class MatlabBreakpointUtils {
    private static final MatlabDebugger DEBUGGER = new MatlabDebugger();

    private MatlabBreakpointUtils() {
    }

    public static MatlabDebugger getDebugger() {
        return DEBUGGER;
    }
}
