/*
 * Stand-in for the host's Swing widget library: a panel, a plain JPanel.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MJPanel extends JPanel {
    public MJPanel() {
    }

    public MJPanel(LayoutManager layout) {
        super(layout);
    }
}
