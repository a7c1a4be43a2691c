/*
 * Stand-in for the host's Swing extensions: a JTabbedPane whose tab listeners get the mouse
 * events on its tabs.
 */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTabbedPane;

public class MJTabbedPane extends JTabbedPane {
    public void addTabListener(MouseListener listener) {
        addMouseListener(listener);
    }

    /** The index of the tab under the mouse, or -1. */
    public int indexFromMouse(MouseEvent event) {
        return indexAtLocation(event.getX(), event.getY());
    }
}
