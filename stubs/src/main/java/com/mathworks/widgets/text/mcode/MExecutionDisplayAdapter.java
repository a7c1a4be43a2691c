/*
 * Stand-in for the host editor's execution marks of a code file: the current line (where
 * execution stopped, or after which it stops), the other lines on the call stack, and the
 * listeners told to draw them again.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MExecutionDisplayAdapter implements ExecutionDisplayAdapter {
    private final List<RepaintListener> fListeners = new CopyOnWriteArrayList<RepaintListener>();
    private final List<Integer> fStackLines = new CopyOnWriteArrayList<Integer>();
    private volatile int fCurrentLine = -1;
    private volatile boolean fIsAfterLine;

    protected void setCurrentLine(int line) {
        fCurrentLine = line;
    }

    protected int getCurrentLine() {
        return fCurrentLine;
    }

    protected void setIsAfterLine(boolean isAfterLine) {
        fIsAfterLine = isAfterLine;
    }

    protected List<Integer> getStackLines() {
        return fStackLines;
    }

    protected void firePaintNeededEvent() {
        for (RepaintListener listener : fListeners) {
            listener.repaintNeeded();
        }
    }

    @Override
    public EnumSet<LineDebugState> getLineDebugState(int oneBasedLineNumber) {
        EnumSet<LineDebugState> state = EnumSet.noneOf(LineDebugState.class);
        if (oneBasedLineNumber == fCurrentLine) {
            state.add(fIsAfterLine ? LineDebugState.EXITING_STACK : LineDebugState.TOP_OF_STACK);
        }
        if (fStackLines.contains(oneBasedLineNumber)) {
            state.add(LineDebugState.IN_STACK);
        }
        return state;
    }

    @Override
    public void addListener(RepaintListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(RepaintListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void dispose() {
        fListeners.clear();
    }
}
