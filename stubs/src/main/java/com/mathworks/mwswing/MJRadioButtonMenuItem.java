/*
 * Stand-in for the host's Swing extensions: a JRadioButtonMenuItem.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class MJRadioButtonMenuItem extends JRadioButtonMenuItem {
    public MJRadioButtonMenuItem(Action action) {
        super(action);
    }
}
