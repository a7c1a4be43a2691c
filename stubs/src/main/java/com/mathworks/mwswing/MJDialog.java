/*
 * Stand-in for the host's Swing extensions: a JDialog.
 */
package com.mathworks.mwswing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

public class MJDialog extends JDialog {
    public MJDialog() {
    }

    public MJDialog(Frame owner) {
        super(owner);
    }

    public MJDialog(Dialog owner) {
        super(owner);
    }

    public MJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
