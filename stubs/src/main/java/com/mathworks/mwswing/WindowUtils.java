/*
 * Stand-in for the host's Swing extensions: window lookups.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class WindowUtils {
    private WindowUtils() {
    }

    /** The outermost window holding the component, or null. */
    public static Window getTopmostWindow(Component component) {
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        while (window != null && window.getOwner() != null) {
            window = window.getOwner();
        }
        return window;
    }

    /** The screen's bounds less its task bars. */
    public static Rectangle getInsetScreenBounds(GraphicsConfiguration configuration) {
        final Rectangle bounds = configuration.getBounds();
        final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }
}
