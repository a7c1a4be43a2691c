/*
 * Stand-in for the host debugger's source of the execution marks of one file's lines, with
 * listeners told when the marks must be drawn again.
 */
package com.mathworks.matlab.api.debug;

import java.util.EnumSet;

public interface ExecutionDisplayAdapter {
    interface RepaintListener {
        void repaintNeeded();
    }

    EnumSet<LineDebugState> getLineDebugState(int oneBasedLineNumber);

    void addListener(RepaintListener listener);

    void removeListener(RepaintListener listener);

    void dispose();
}
