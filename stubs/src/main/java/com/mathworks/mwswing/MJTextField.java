/*
 * Stand-in for the host's Swing widget library: a text field, a plain JTextField.
 */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class MJTextField extends JTextField {
    public MJTextField() {
    }

    public MJTextField(String text) {
        super(text);
    }

    /** The field's context menu. */
    public void addContextMenu(JPopupMenu menu) {
        setComponentPopupMenu(menu);
    }
}
