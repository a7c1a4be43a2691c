/*
 * SelectionManager calls this once per selection change, with an event made for that listener
 * alone.
 */
package com.mathworks.page.plottool;

import java.util.EventListener;

/**
 * Told when the objects selected in a figure change.
 */
public interface MatlabSelectionListener extends EventListener {
    void selectionChanged(MatlabSelectionEvent evt);
}
