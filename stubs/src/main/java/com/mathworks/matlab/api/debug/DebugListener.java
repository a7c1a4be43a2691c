/*
 * Stand-in for the host debugger's listener of breakpoint changes.
 */
package com.mathworks.matlab.api.debug;

import java.util.Collection;

public interface DebugListener<T> {
    void breakpointsAdded(Collection<T> breakpoints);

    void breakpointsRemoved(Collection<T> breakpoints);

    void breakpointsCleared();
}
