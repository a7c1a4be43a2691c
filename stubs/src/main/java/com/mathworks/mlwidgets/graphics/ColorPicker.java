/*
 * Stand-in for the host's color picker button: it shows the chosen color (as a filled square or as
 * a line) and, when pressed, the swatches of the host's color picker panel; choosing one sets the
 * value and tells the "value" property listeners.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.color.ColorPickerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorPicker extends MJButton {
    public static final int NO_OPTIONS = 0;
    public static final int FILL_ICON = 1;
    public static final int LINE_ICON = 2;

    private Color fValue;

    public ColorPicker(int options, final int iconType, String caption) {
        setToolTipText(caption);
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(Color.GRAY);
                g.drawRect(x, y, 15, 15);
                if (fValue != null) {
                    g.setColor(fValue);
                    if (iconType == LINE_ICON) {
                        g.fillRect(x + 1, y + 12, 15, 4);
                    } else {
                        g.fillRect(x + 1, y + 1, 15, 15);
                    }
                }
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }
        });
        final MJPopupMenu popup = new MJPopupMenu();
        popup.add(new ColorPickerPanel(options != NO_OPTIONS) {
            @Override
            protected void setMatlabColor(Color color) {
                popup.setVisible(false);
                setValue(color);
            }
        });
        addActionListener(e -> popup.show(this, 0, getHeight()));
    }

    public Color getValue() {
        return fValue;
    }

    public void setValue(Color value) {
        final Color old = fValue;
        fValue = value;
        repaint();
        firePropertyChange("value", old, value);
    }
}
