/*
 * Stand-in for the host's Swing extensions: a JCheckBoxMenuItem.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class MJCheckBoxMenuItem extends JCheckBoxMenuItem {
    public MJCheckBoxMenuItem(Action action) {
        super(action);
    }
}
