/*
 * Stand-in for the host's Swing extensions: a JMenuItem.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class MJMenuItem extends JMenuItem {
    public MJMenuItem(Action action) {
        super(action);
    }
}
