/*
 * Stand-in for the host's Swing widget library: a check box whose text wraps over several lines,
 * a panel holding the check box.
 */
package com.mathworks.mwswing;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

public class MJMultilineCheckBox extends MJPanel {
    private final JCheckBox checkBox;

    public MJMultilineCheckBox(String text, boolean selected) {
        super(new BorderLayout());
        checkBox = new MJCheckBox("<html>" + text + "</html>", selected);
        add(checkBox, BorderLayout.CENTER);
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }
}
