/*
 * Stand-in for the host's Swing extensions: the desktop's text antialiasing hints, or null when the
 * desktop gives none.
 */
package com.mathworks.mwswing;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public final class GraphicsUtils {
    private GraphicsUtils() {
    }

    public static RenderingHints getAntialiasingRenderingHints() {
        final Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        return hints instanceof Map ? new RenderingHints((Map<RenderingHints.Key, ?>) hints) : null;
    }
}
