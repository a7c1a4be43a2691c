/*
 * Stand-in for the commercial JIDE split button with a color drop-down (not on Maven Central): the
 * open-source JideSplitButton with a selected color, which it shows as a bar under its icon, and
 * the last color chosen.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideSplitButton;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;

public class JideColorSplitButton extends JideSplitButton {
    private Color fSelectedColor;
    private Color fLastSelectedColor;

    public JideColorSplitButton(Icon icon) {
        super(icon);
    }

    public Color getSelectedColor() {
        return fSelectedColor;
    }

    public void setSelectedColor(Color color) {
        fSelectedColor = color;
        repaint();
    }

    public void setLastSelectedColor(Color color) {
        fLastSelectedColor = color;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (fSelectedColor != null && getIcon() != null) {
            g.setColor(fSelectedColor);
            g.fillRect(4, getHeight() - 6, getIcon().getIconWidth(), 3);
        }
    }
}
