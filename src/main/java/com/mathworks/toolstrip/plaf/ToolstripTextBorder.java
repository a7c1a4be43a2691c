/*
 * Paints a one-pixel frame around toolstrip text controls. Its colours follow another component's
 * active state, read again at each paint.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;

/**
 * Border of toolstrip text controls: darker while the given component is active (focused or under
 * the mouse), lighter otherwise.
 */
public class ToolstripTextBorder extends AbstractBorder {
    /**
     * This component's state picks the colours; it need not be the component being painted.
     */
    private final JComponent fActiveComponent;

    public ToolstripTextBorder(JComponent activeComponent) {
        fActiveComponent = activeComponent;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        final boolean active = LAFUtil.isActive(fActiveComponent);
        g.setColor(active ? theme.getTextActiveBorderBottom() : theme.getTextInactiveBorderBottom());
        // The full rectangle is drawn in the bottom colour, then the top and left edges are
        // redrawn in the top colour, so only the bottom and right keep the first colour.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(active ? theme.getTextActiveBorderTop() : theme.getTextInactiveBorderTop());
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // The insets are one pixel on each side, matching the frame drawn.
        return new Insets(1, 1, 1, 1);
    }
}
