/*
 * Stand-in for the desktop host's overlays: the overlay manager of the window a component is in, one
 * per root pane.
 */
package com.mathworks.desktop.overlay;

import java.awt.Component;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public final class OverlayManagers {
    private static final String KEY = "overlay-manager";

    private OverlayManagers() {
    }

    /** Null when the component is in no window. */
    public static OverlayManager get(Component component) {
        final JRootPane rootPane = component == null ? null : SwingUtilities.getRootPane(component);
        if (rootPane == null) {
            return null;
        }
        OverlayManager manager = (OverlayManager) rootPane.getClientProperty(KEY);
        if (manager == null) {
            manager = new OverlayManager(rootPane.getLayeredPane());
            rootPane.putClientProperty(KEY, manager);
        }
        return manager;
    }
}
