/*
 * Stand-in for the host's Swing extensions: one icon in several sizes; it paints the one that best
 * fits the requested size, the first by default.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class IconSet implements ResizableIcon {
    private final List<Icon> fIcons;
    private Icon fCurrent;

    public IconSet(List<? extends Icon> icons) {
        fIcons = new ArrayList<Icon>(icons);
        fCurrent = fIcons.get(0);
    }

    /** The largest icon that fits, else the smallest. */
    public void setDimension(int width, int height) {
        Icon best = null;
        Icon smallest = fIcons.get(0);
        for (Icon icon : fIcons) {
            if (icon.getIconWidth() <= width && icon.getIconHeight() <= height
                    && (best == null || icon.getIconHeight() > best.getIconHeight())) {
                best = icon;
            }
            if (icon.getIconHeight() < smallest.getIconHeight()) {
                smallest = icon;
            }
        }
        fCurrent = best != null ? best : smallest;
    }

    public void setToPreferredSize() {
        fCurrent = fIcons.get(0);
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        fCurrent.paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return fCurrent.getIconWidth();
    }

    public int getIconHeight() {
        return fCurrent.getIconHeight();
    }
}
