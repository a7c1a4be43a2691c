/*
 * Shows a yes/no install confirmation with a fixed text and stores the chosen option in a shared
 * AtomicInteger, for a thread other than the dialog's to read.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

/**
 * Asks the user to confirm; the chosen option (JOptionPane.YES_OPTION or another) goes into
 * returnValue.
 */
final class ConfirmInstallRunnable implements Runnable {
    private final Component parent;
    private final AtomicInteger returnValue;

    ConfirmInstallRunnable(Component parent, AtomicInteger returnValue) {
        this.parent = parent;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // The text takes no arguments, so no app details appear in this dialog.
        returnValue.set(MJOptionPane.showConfirmDialog(parent, ResourceKey.CONFIRM_INSTALL.getString(),
                ResourceKey.CONFIRM_TITLE.getString(), JOptionPane.YES_NO_OPTION));
    }
}
