/*
 * Stand-in for the host's form layout panel: rows of a label and a component; a row's weight says
 * how much of the extra width its component takes.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormPanel extends MJPanel {
    private int fRows;

    public FormPanel() {
        super(new GridBagLayout());
    }

    public void addRow(String label, Component component, int weight) {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = fRows++;
        gbc.insets = new Insets(2, 0, 2, 6);
        gbc.anchor = GridBagConstraints.WEST;
        add(new MJLabel(label), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = weight > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        add(component, gbc);
    }
}
