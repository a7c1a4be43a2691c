/*
 * Forwards each installed-add-ons update to the Swing event thread as a RefreshTask, so the
 * fallback window is rebuilt on that thread and not on the thread that sent the notification.
 */
package com.mathworks.addons.fallbackmanager;

import com.mathworks.addons.InstalledAddon;
import com.mathworks.addons.InstalledAddonsObserver;

import java.util.Collection;

import javax.swing.SwingUtilities;

final class InstalledAddonsObserverForFallbackManager implements InstalledAddonsObserver {
    @Override
    public void update(Collection<InstalledAddon> installedAddons) {
        SwingUtilities.invokeLater(new RefreshTask(installedAddons));
    }
}
