/*
 * Stand-in for the host's debugger services of the engine. The engine stand-in never stops in
 * the debugger, so an observer is never told anything.
 */
package com.mathworks.mlservices;

public final class MatlabDebugServices {
    private MatlabDebugServices() {
    }

    /** The engine's call stack: the files and lines of its entries, and which entry is current. */
    public interface StackInfo {
        int getCurrentEntryIndex();

        String[] getFullFilenames();

        int[] getLineNumbers();
    }

    public static void addDefaultObserverListener(MatlabDebugObserver observer) {
    }

    public static void removeDefaultObserverListener(MatlabDebugObserver observer) {
    }
}
