package com.mathworks.addons;

/**
 * This class is responsible for returning appropriate observer for AddOnsViewClient's based on
 * their type.
 */
public final class InstalledAddonsObserverFactory {

    private InstalledAddonsObserverFactory() {
    }

    /**
     * The client type chooses its own observer, so a new type only has to supply its own.
     */
    public static InstalledAddonsObserver getInstalledAddonsObserver(AddonsClientType addonsClientType,
                                                                     AddonsCommunicator addonsCommunicator) {
        return addonsClientType.getInstalledAddonsObserver(addonsCommunicator);
    }
}
