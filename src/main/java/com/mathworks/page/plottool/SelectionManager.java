/*
 * Keeps the current selection of one figure and pushes each new selection to the registered
 * listeners. The stored vector is guarded by the object's lock. Listeners are held in a
 * copy-on-write list, so they may be added or removed during a notification.
 */
package com.mathworks.page.plottool;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The selection of one figure in plot edit mode: the figure sets the objects selected in it, and
 * the plot tools that follow the figure are told of each change.
 */
public class SelectionManager {
    /**
     * Read once when the class loads, so changing the system property later has no effect.
     */
    private static final boolean DEBUG = Boolean.getBoolean("plottool.debug");

    private final CopyOnWriteArrayList<MatlabSelectionListener> fListeners = new CopyOnWriteArrayList<>();
    private Vector fSelectedObjs = new Vector();

    /** Whether the plot tools trace their selection handling (the system property plottool.debug). */
    public static boolean getDebugState() {
        return DEBUG;
    }

    public void addMatlabSelectionListener(MatlabSelectionListener listener) {
        // addIfAbsent keeps a listener from being registered twice, so it is told only once per
        // change.
        fListeners.addIfAbsent(listener);
    }

    public void removeMatlabSelectionListener(MatlabSelectionListener listener) {
        fListeners.remove(listener);
    }

    /** A copy of the objects selected now. */
    public synchronized Vector getSelectedObjects() {
        return new Vector(fSelectedObjs);
    }

    /**
     * The figure's selection changed: each listener gets the objects in an event of its own, as
     * listeners may change the vectors they are given.
     */
    public void setSelectedObjects(Vector selectedObjs, Vector customPanelObjs) {
        synchronized (this) {
            // Stored as a copy, so later changes to the caller's vector don't alter the kept
            // selection.
            fSelectedObjs = new Vector(selectedObjs);
        }
        // Listeners are called outside the lock, on the caller's thread. The copy-on-write
        // iteration sees the list as it was when the loop began.
        for (MatlabSelectionListener listener : fListeners) {
            listener.selectionChanged(new MatlabSelectionEvent(this, new Vector(selectedObjs),
                    customPanelObjs == null ? null : new Vector(customPanelObjs)));
        }
    }
}
