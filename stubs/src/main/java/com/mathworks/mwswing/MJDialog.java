/*
 * Stand-in for the host's Swing widget library: a dialog, a plain JDialog.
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
}
