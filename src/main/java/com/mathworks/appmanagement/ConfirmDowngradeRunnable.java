/*
 * Shows a yes/no dialog asking whether to replace an installed app with an older version. The
 * choice is handed back through a shared AtomicInteger, so the thread that shows the dialog and
 * the thread that reads the answer can differ.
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
final class ConfirmDowngradeRunnable implements Runnable {
    private final Component parent;
    private final AtomicInteger returnValue;
    private final AppMetadata metadata;
    private final String movingFromVersion;

    ConfirmDowngradeRunnable(Component parent, AtomicInteger returnValue, AppMetadata metadata, String movingFromVersion) {
        this.parent = parent;
        this.returnValue = returnValue;
        this.metadata = metadata;
        this.movingFromVersion = movingFromVersion;
    }

    @Override
    public void run() {
        // The text gets the app name as {0}, the installed version as {1} and the package's
        // version as {2}; closing the dialog stores JOptionPane.CLOSED_OPTION.
        returnValue.set(MJOptionPane.showConfirmDialog(parent, ResourceKey.CONFIRM_DOWNGRADE.getString(metadata.getName(), movingFromVersion, metadata.getVersion()),
                ResourceKey.CONFIRM_TITLE.getString(), JOptionPane.YES_NO_OPTION));
    }
}
