/*
 * Shows an information dialog reporting how an install, upgrade or downgrade ended, with the text
 * chosen by the caller's resource key.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Tells the user how an install ended: the notification text gets the app's name and version.
 */
final class ShowNotificationRunnable implements Runnable {
    private final Component parent;
    private final AppMetadata metadata;
    private final ResourceKey resourceKey;

    ShowNotificationRunnable(Component parent, AppMetadata metadata, ResourceKey resourceKey) {
        this.parent = parent;
        this.metadata = metadata;
        this.resourceKey = resourceKey;
    }

    @Override
    public void run() {
        // The key's text gets the app name as {0} and the version as {1}, e.g. for
        // NOTIFICATION_UPGRADE; the title is always NOTIFICATION_TITLE.
        MJOptionPane.showMessageDialog(parent, resourceKey.getString(metadata.getName(), metadata.getVersion()),
                ResourceKey.NOTIFICATION_TITLE.getString(), JOptionPane.INFORMATION_MESSAGE);
    }
}
