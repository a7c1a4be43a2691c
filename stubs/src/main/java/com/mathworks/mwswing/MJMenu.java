/*
 * Stand-in for the host's Swing extensions: a JMenu that can be disposed once its popup is gone.
 */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JMenu;

public class MJMenu extends JMenu {
    public MJMenu(String text) {
        super(text);
    }

    public MJMenu(Action action) {
        super(action);
    }

    /** Drops the items and the actions they hold. */
    public void dispose() {
        removeAll();
    }
}
