/*
 * Stand-in for the host's Swing extensions: a JEditorPane whose context menu can be removed and
 * whose text can be set to wrap or not.
 */
package com.mathworks.mwswing;

import javax.swing.JEditorPane;

public class MJEditorPane extends JEditorPane {
    private boolean fWrapping = true;

    public void removeContextMenu() {
        setComponentPopupMenu(null);
    }

    public void setWrapping(boolean wrap) {
        fWrapping = wrap;
    }
}
