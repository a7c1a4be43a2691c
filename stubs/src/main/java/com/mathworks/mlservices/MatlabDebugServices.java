/*
 * Stand-in for the host's debugger services of the engine. A run of a file with a breakpoint set
 * stops at its first breakpoint: the observers are told of the stop, and its frame is the last
 * stack; dbcont ends the stop and tells them so.
 */
package com.mathworks.mlservices;

import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MatlabDebugServices {
    private static final List<MatlabDebugObserver> OBSERVERS = new CopyOnWriteArrayList<MatlabDebugObserver>();

    private MatlabDebugServices() {
    }

    /** The engine's call stack: the files and lines of its entries, and which entry is current. */
    public interface StackInfo {
        int getCurrentEntryIndex();

        String[] getFullFilenames();

        int[] getLineNumbers();
    }

    public static void addDefaultObserverListener(MatlabDebugObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void removeDefaultObserverListener(MatlabDebugObserver observer) {
        OBSERVERS.remove(observer);
    }

    /** The engine runs the file: it stops at the file's first breakpoint (zero-based line), if any. */
    public static void run(File file) {
        int line = Integer.MAX_VALUE;
        for (MatlabBreakpoint breakpoint : MatlabBreakpointUtils.getDebugger().getBreakpoints(file)) {
            line = Math.min(line, breakpoint.getZeroBasedLineNumber());
        }
        if (line == Integer.MAX_VALUE) {
            return;
        }
        final String path = file.getAbsolutePath();
        final int oneBasedLine = line + 1;
        StackInfoRegistry.setLastStackInfo(new StackInfo() {
            @Override
            public int getCurrentEntryIndex() {
                return 0;
            }

            @Override
            public String[] getFullFilenames() {
                return new String[]{path};
            }

            @Override
            public int[] getLineNumbers() {
                return new int[]{oneBasedLine};
            }
        });
        for (MatlabDebugObserver observer : OBSERVERS) {
            observer.doDBStop(path, line);
        }
    }

    /** dbcont: a stop ends, and the observers are told. */
    public static void dbcont() {
        if (StackInfoRegistry.getLastStackInfo() != null) {
            StackInfoRegistry.setLastStackInfo(null);
            for (MatlabDebugObserver observer : OBSERVERS) {
                observer.doDBCont();
            }
        }
    }
}
