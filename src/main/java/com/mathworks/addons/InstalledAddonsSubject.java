/*
 * Subject that holds installed-add-on observers, accepts refreshed identifier sets, and exposes
 * poller shutdown, which the client calls when it closes.
 */
package com.mathworks.addons;

import java.util.Set;

public interface InstalledAddonsSubject {

    public void addObserver(InstalledAddonsObserver installedAddonsObserver);

    public void removeObserver(InstalledAddonsObserver installedAddonsObserver);

    public void notifyObservers();

    public void updateInstalledAddonIdentifiers(
        Set<InstalledAddonIdentifier> installedAddonIdentifiers);

    public void shutDownPoller();
}
