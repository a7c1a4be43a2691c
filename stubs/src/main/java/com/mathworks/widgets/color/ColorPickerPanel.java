/*
 * Stand-in for the host's color picker: a grid of color swatches (with a "none" choice when
 * asked for); choosing one hands it to setMatlabColor.
 */
package com.mathworks.widgets.color;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

public class ColorPickerPanel extends MJPanel {
    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW,
        Color.BLACK, Color.WHITE, Color.ORANGE, Color.PINK, Color.GRAY, new Color(128, 0, 128)};

    public ColorPickerPanel(boolean noneChoice) {
        super(new GridLayout(0, 6, 2, 2));
        for (final Color color : COLORS) {
            final MJButton swatch = new MJButton();
            swatch.setName("color:" + color.getRed() + "," + color.getGreen() + "," + color.getBlue());
            swatch.setBackground(color);
            swatch.setPreferredSize(new Dimension(16, 16));
            swatch.addActionListener(e -> setMatlabColor(color));
            add(swatch);
        }
        if (noneChoice) {
            final MJButton none = new MJButton("None");
            none.setName("color:none");
            none.addActionListener(e -> setMatlabColor(null));
            add(none);
        }
    }

    /** Takes the color chosen (null for none). */
    protected void setMatlabColor(Color color) {
    }
}
