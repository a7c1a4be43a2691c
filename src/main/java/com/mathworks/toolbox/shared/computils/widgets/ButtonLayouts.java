/*
 * Builds a right-aligned row of buttons in two passes: the first finds the widest preferred width,
 * the second gives every button that width while keeping its own height.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Button rows for the foot of a dialog: right aligned, all buttons of the widest one's size.
 */
public final class ButtonLayouts {
    private ButtonLayouts() {
    }

    public static JComponent createPanelForDialogBottom(JButton... buttons) {
        final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        // With no buttons the width stays 0 and the panel comes back empty.
        int width = 0;
        for (JButton button : buttons) {
            width = Math.max(width, button.getPreferredSize().width);
        }
        for (JButton button : buttons) {
            button.setPreferredSize(new java.awt.Dimension(width, button.getPreferredSize().height));
            panel.add(button);
        }
        return panel;
    }
}
