/*
 * Holds static helpers for the accessories package; the class has no instances.
 */
package com.mathworks.toolstrip.accessories;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Helpers of the toolstrip accessories.
 */
final class TSUtilities {
    private TSUtilities() {
    }

    /** Shows the menu where the mouse event happened. */
    static void showPopupMenu(MouseEvent event, Component component, JPopupMenu menu) {
        // Event coordinates are used as they are, so component must be the event's source for the
        // menu to open at the pointer.
        menu.show(component, event.getX(), event.getY());
    }
}
