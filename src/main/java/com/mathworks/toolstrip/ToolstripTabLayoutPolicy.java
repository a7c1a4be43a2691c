package com.mathworks.toolstrip;

/**
 * How a tab shares its width among its sections: the order in which sections are narrowed when the
 * width runs short.
 */
public interface ToolstripTabLayoutPolicy {
    /** The index of the next section to narrow, given those that cannot narrow further. */
    int nextSectionToNarrow(ToolstripTab tab, boolean[] exhausted);
}
