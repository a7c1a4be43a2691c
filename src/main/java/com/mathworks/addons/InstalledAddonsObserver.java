/*
 * Receives the full set of installed add-ons after each update.
 */
package com.mathworks.addons;

import java.util.Collection;

public interface InstalledAddonsObserver {
    public void update(Collection<InstalledAddon> installedAddons);
}
