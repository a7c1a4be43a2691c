/*
 * Stand-in for the host's Swing widget library: a light popup window over a component.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public final class MPopup {
    private final Popup popup;

    private MPopup(Popup popup) {
        this.popup = popup;
    }

    /** A popup of contents at x, y of the owner's coordinates. */
    public static MPopup getPopup(Component owner, Component contents, int x, int y) {
        final Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, owner);
        return new MPopup(PopupFactory.getSharedInstance().getPopup(owner, contents, point.x, point.y));
    }

    public void show() {
        popup.show();
    }

    public void hide() {
        popup.hide();
    }
}
