/*
 * Carries one selection change from a SelectionManager to its listeners.
 */
package com.mathworks.page.plottool;

import java.util.EventObject;
import java.util.Vector;

/**
 * The objects selected in a figure, and for each the object whose property panel stands in for
 * it (null where its own panel is shown).
 */
public class MatlabSelectionEvent extends EventObject {
    /**
     * Both vectors are kept as given, not copied. SelectionManager hands each event vectors of its
     * own, and the custom-panel vector may be null.
     */
    private final Vector fSelectedObjs;
    private final Vector fSelectedCustomPanelObjs;

    public MatlabSelectionEvent(SelectionManager source, Vector selectedObjs, Vector selectedCustomPanelObjs) {
        super(source);
        fSelectedObjs = selectedObjs;
        fSelectedCustomPanelObjs = selectedCustomPanelObjs;
    }

    public Vector getSelectedObjs() {
        return fSelectedObjs;
    }

    public Vector getSelectedCustomPanelObjs() {
        return fSelectedCustomPanelObjs;
    }
}
