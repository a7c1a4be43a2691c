/*
 * Stand-in for the host's Swing widget library: a button placed beside a field, sized to it.
 */
package com.mathworks.mwswing;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;

public class AdjacentButton extends JButton {
    private final JComponent field;

    public AdjacentButton(String text, JComponent field) {
        super(text);
        this.field = field;
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        return new Dimension(size.width, field.getPreferredSize().height);
    }
}
