/*
 * Paints the whole button itself instead of using the look and feel. It draws a gradient fill, an
 * armed highlight while pressed, a one-pixel outline and a dark triangle, all with colors from the
 * current toolstrip theme. It takes no focus.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The strip at the right of a gallery that opens its popup: a shaded bar with a triangle.
 */
class MoreButton extends TSButton {
    MoreButton() {
        setName("GalleryMoreButton");
        setFocusable(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        // Vertical gradient from the top color at y 0 to the bottom color at the full height,
        // filling the button.
        g2.setPaint(new GradientPaint(0, 0, theme.getGalleryMoreTopColor(), 0, getHeight(), theme.getGalleryMoreBottomColor()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The armed highlight shows while the mouse is pressed on the button.
        if (getModel().isArmed() || getModel().isPressed()) {
            LAFUtil.drawButtonArmedRect(g2, LAFUtil.getWorkArea(this), theme);
        }
        g2.setColor(theme.getGalleryViewOutlineColor());
        // Width and height less one keep the right and bottom outline edges inside the component.
        g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        // The triangle is centered horizontally. Its top sits four triangle heights above the
        // bottom edge.
        LAFUtil.paintDarkTriangle(g2, (getWidth() - LAFUtil.TRIANGLE_WIDTH) / 2, getHeight() - 4 * LAFUtil.TRIANGLE_HEIGHT);
    }
}
