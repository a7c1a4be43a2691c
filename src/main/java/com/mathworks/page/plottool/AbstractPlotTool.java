/*
 * Holds the selection manager of the figure that a plot tool follows. A change of that manager
 * becomes a fixed pair of calls to the subclass hooks. setSelectionManager is the only method here
 * that changes fSelectionMgr. Subclasses do their listener bookkeeping in the two abstract hooks.
 */
package com.mathworks.page.plottool;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.Desktop;

/**
 * A plot tool: a desktop client that follows the current figure through the figure's selection
 * manager. When the current figure changes, the tool first lets go of the old one and then takes
 * up the new one.
 */
public abstract class AbstractPlotTool extends DTClientBase {
    // The selection manager of the figure followed, or null when there is no current figure.
    protected SelectionManager fSelectionMgr;

    protected AbstractPlotTool() {
    }

    /** A tool restored from the desktop's saved layout. */
    protected AbstractPlotTool(SimpleElement node) {
    }

    /** A tool docked in the desktop's group of the figures. */
    protected AbstractPlotTool(String groupName, Desktop desktop) {
    }

    /**
     * The figure made current: its selection manager, or null when no figure is current.
     */
    public void setSelectionManager(SelectionManager selectionMgr) {
        // The same manager again, null to null included, calls no hook, so a repeated call doesn't
        // detach and reattach.
        if (selectionMgr == fSelectionMgr) {
            return;
        }
        if (fSelectionMgr != null) {
            // Called while fSelectionMgr still holds the old manager, so the subclass can remove
            // its listener from it.
            respondToNullFigure();
        }
        fSelectionMgr = selectionMgr;
        if (selectionMgr != null) {
            // Called after the field is set, so the hook sees the new manager. Switching from A to
            // B calls respondToNullFigure on A, then respondToDifferentFigure on B. Switching from
            // A to null calls only the first.
            respondToDifferentFigure();
        }
    }

    /** No figure is followed any longer: stop listening to fSelectionMgr and show nothing. */
    protected abstract void respondToNullFigure();

    /** fSelectionMgr is that of another figure now: listen to it and show its selection. */
    protected abstract void respondToDifferentFigure();
}
