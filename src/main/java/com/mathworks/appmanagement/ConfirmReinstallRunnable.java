/*
 * Asks whether to reinstall an app, naming it and its version, and stores the yes/no answer in a
 * shared AtomicInteger that another thread can read after the dialog closes.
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
final class ConfirmReinstallRunnable implements Runnable {
    private final Component parent;
    private final AtomicInteger returnValue;
    private final AppMetadata metadata;

    ConfirmReinstallRunnable(Component parent, AtomicInteger returnValue, AppMetadata metadata) {
        this.parent = parent;
        this.returnValue = returnValue;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // {0} is the app name and {1} the version from the package's metadata; any answer other
        // than yes, including closing the dialog, is stored as a value other than YES_OPTION.
        returnValue.set(MJOptionPane.showConfirmDialog(parent, ResourceKey.CONFIRM_REINSTALL.getString(metadata.getName(), metadata.getVersion()),
                ResourceKey.CONFIRM_TITLE.getString(), JOptionPane.YES_NO_OPTION));
    }
}
