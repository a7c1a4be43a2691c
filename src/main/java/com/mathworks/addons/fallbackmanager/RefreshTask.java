/*
 * Event-thread task that redraws the fallback window with a given add-on collection. It checks
 * isShowing first, so updates that arrive before the window appears or after it closes are dropped
 * instead of making refresh throw.
 */
package com.mathworks.addons.fallbackmanager;

import com.mathworks.addons.InstalledAddon;
import com.mathworks.util.Log;

import java.io.IOException;
import java.util.Collection;

class RefreshTask implements Runnable {

    final Collection<InstalledAddon> installedAddons;

    RefreshTask(Collection<InstalledAddon> installedAddons) {
        this.installedAddons = installedAddons;
    }

    @Override
    public void run() {
        if (AddonsManagerFallback.INSTANCE.isShowing()) {
            try {
                AddonsManagerFallback.INSTANCE.refresh(installedAddons);
            } catch (IOException e) {
               Log.logException(e);
            }
        }
    }
}
