/*
 * Stand-in for the host's Swing widget library: a file chooser that remembers how its last dialog
 * ended (JFileChooser.APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION).
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JFileChooser;

public class MJFileChooserPerPlatform extends JFileChooser {
    private int state = CANCEL_OPTION;

    @Override
    public int showOpenDialog(Component parent) {
        state = super.showOpenDialog(parent);
        return state;
    }

    @Override
    public int showSaveDialog(Component parent) {
        state = super.showSaveDialog(parent);
        return state;
    }

    public int getState() {
        return state;
    }
}
