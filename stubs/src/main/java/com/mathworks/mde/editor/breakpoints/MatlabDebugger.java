/*
 * Stand-in for the host's debugger of the engine: the breakpoints of each file, kept in memory.
 * Setting one is shown as the engine's dbstop and fails for a file that does not exist; the
 * listeners are told of each breakpoint added or removed.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.debug.DebugListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MatlabDebugger {
    private final List<MatlabBreakpoint> fBreakpoints = new CopyOnWriteArrayList<MatlabBreakpoint>();
    private final List<DebugListener<MatlabBreakpoint>> fListeners = new CopyOnWriteArrayList<DebugListener<MatlabBreakpoint>>();

    MatlabDebugger() {
    }

    public void addDebugListener(DebugListener<MatlabBreakpoint> listener) {
        fListeners.add(listener);
    }

    public void removeDebugListener(DebugListener<MatlabBreakpoint> listener) {
        fListeners.remove(listener);
    }

    public List<MatlabBreakpoint> getBreakpoints(File file) {
        List<MatlabBreakpoint> breakpoints = new ArrayList<MatlabBreakpoint>();
        for (MatlabBreakpoint breakpoint : fBreakpoints) {
            if (breakpoint.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
                breakpoints.add(breakpoint);
            }
        }
        return breakpoints;
    }

    public void setBreakpoint(MatlabBreakpoint breakpoint, CompletionObserver observer) {
        Matlab.log("dbstop in " + breakpoint.getFile() + " at " + (breakpoint.getZeroBasedLineNumber() + 1));
        if (!breakpoint.getFile().isFile()) {
            observer.completed(1, "Cannot find " + breakpoint.getFile());
            return;
        }
        if (!fBreakpoints.contains(breakpoint)) {
            fBreakpoints.add(breakpoint);
            for (DebugListener<MatlabBreakpoint> listener : fListeners) {
                listener.breakpointsAdded(Collections.singletonList(breakpoint));
            }
        }
        observer.completed(0, null);
    }

    public void clearBreakpoint(MatlabBreakpoint breakpoint) {
        Matlab.log("dbclear in " + breakpoint.getFile() + " at " + (breakpoint.getZeroBasedLineNumber() + 1));
        if (fBreakpoints.remove(breakpoint)) {
            for (DebugListener<MatlabBreakpoint> listener : fListeners) {
                listener.breakpointsRemoved(Collections.singletonList(breakpoint));
            }
        }
    }

    /** The file's breakpoints are cleared, then these are set. */
    public void clearAndSet(List<MatlabBreakpoint> breakpoints, File file, CompletionObserver observer) {
        for (MatlabBreakpoint breakpoint : getBreakpoints(file)) {
            clearBreakpoint(breakpoint);
        }
        for (MatlabBreakpoint breakpoint : breakpoints) {
            setBreakpoint(breakpoint, observer);
        }
    }
}
