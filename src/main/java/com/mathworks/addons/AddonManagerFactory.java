/*
 * Discovers add-on managers through java.util.ServiceLoader and picks the one that handles a given
 * add-on type. Both lookups go through getImplementors, so every call creates the providers anew
 * and no manager is kept between calls.
 */
package com.mathworks.addons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

/**
 * Finds the AddonManager implementations. Each one registers itself as a service provider of
 * AddonManager (META-INF/services); the program that loads the add-ons code may add its own the
 * same way.
 */
public final class AddonManagerFactory {

    private AddonManagerFactory() {
    }

    /**
     * A new instance of every registered manager, in registration order.
     */
    public static Collection<AddonManager> getImplementors() {
        final Collection<AddonManager> managers = new ArrayList<AddonManager>();
        // The loader of this class is passed explicitly, so providers are found through the loader
        // that loaded the add-ons code and not through the thread's context loader.
        for (AddonManager manager : ServiceLoader.load(AddonManager.class, AddonManagerFactory.class.getClassLoader())) {
            managers.add(manager);
        }
        return managers;
    }

    /**
     * The manager that services the add-on type, compared without regard to case.
     *
     * @throws IllegalArgumentException when no manager services the type
     */
    public static AddonManager getImplementorFor(String addOnType) {
        // The first manager in registration order whose type matches wins; a null type matches
        // none and ends in the exception.
        for (AddonManager manager : getImplementors()) {
            if (manager.getAddonTypeServiced().equalsIgnoreCase(addOnType)) {
                return manager;
            }
        }
        throw new IllegalArgumentException("No add-on manager for add-on type " + addOnType);
    }
}
