/*
 * Stand-in for the host editor's breakpoint listener that ignores what it does not override.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.DebugListener;

import java.util.Collection;

public class DebugAdapter<T> implements DebugListener<T> {
    @Override
    public void breakpointsAdded(Collection<T> breakpoints) {
    }

    @Override
    public void breakpointsRemoved(Collection<T> breakpoints) {
    }

    @Override
    public void breakpointsCleared() {
    }
}
