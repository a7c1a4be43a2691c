package com.mathworks.addons;

import com.mathworks.addons.fallbackmanager.AddonsManagerFallback;
import com.mathworks.addons.launchers.BrowserDetailPageLauncher;
import com.mathworks.addons.launchers.LaunchManagerDetailPageWithIdentifierAndVersionTask;
import com.mathworks.addons.launchers.LaunchManagerDetailPageWithIdentifierTask;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;
import com.mathworks.util.Log;

import java.io.IOException;

/**
 * Top-level API for starting the various addons views.
 */
public final class AddonsLauncher {
    /**
     * Public and mutable. Null means the view is not open, and the channel ID getters rely on
     * that.
     */
    public static AddonsViewClient sAddonsBrowserClient = null;
    public static AddonsViewClient sAddonsManagerClient = null;

    private AddonsLauncher() {
    }

    /**
     * Start the Addon View.
     */
    public static void launchGetAddons() {
        // Deferred until the connector is ready, so this method returns before the view opens.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AddonsClientType.GET_ADDONS.launch();
            }
        });
    }

    /**
     * Start the Addon View on the hardware support packages.
     */
    public static void launchGetHWSupportPkg() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AddonsClientType.GET_HARDWARE_SUPPORT_PACKAGE.launch();
            }
        });
    }

    /**
     * Start the App Explorer/Discovery Page.
     */
    public static void launchGetApps() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AddonsClientType.GET_APPS.launch();
            }
        });
    }

    /**
     * Launch MATLAB-based Add-Ons Manager.
     */
    public static void launchAddonsManager() {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AddonsClientType.ADDONS_MANAGER.launch();
            }
        });
    }

    /**
     * Launch fallback version of Add-Ons Manager, used when no supported
     * HTML renderer is available.
     */
    public static void launchAddonsManagerFallback() {
        // Runs immediately, not through ConnectorFactory. The single fallback instance is brought
        // to front if already showing, so no second window opens. Creation failures are only
        // logged, and the caller gets no indication.
        try {
            if (AddonsManagerFallback.INSTANCE.isShowing()) {
                AddonsManagerFallback.INSTANCE.toFront();
            } else {
                AddonsManagerFallback.INSTANCE.show();
            }
        } catch (IOException | HtmlComponentCreationException e) {
            Log.logException(e);
        }
    }

    /**
     * Launch add-on on tab for AddonsBrowser
     *
     * @param identifier string identifier of the add-on
     */
    public static void launchAddonsBrowserFor(final String identifier) {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The identifier is passed as is, with no check for null or empty.
                new BrowserDetailPageLauncher(identifier).launch();
            }
        });
    }

    /**
     * Launch add-on on tab for AddonsBrowser
     *
     * @param identifier string identifier of the add-on
     * @param version    string version of the add-on
     */
    public static void launchAddonsBrowserFor(final String identifier, final String version) {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                new BrowserDetailPageLauncher(identifier, version).launch();
            }
        });
    }

    /**
     * Launch detail page for an add-on into Add-Ons Manager
     *
     * @param identifier string identifier of the add-on
     */
    public static void launchAddonsManagerFor(String identifier) {
        // Deferred like the browser launches, but through a named task instead of an inline
        // Runnable.
        ConnectorFactory.runWhenReady(new LaunchManagerDetailPageWithIdentifierTask(identifier));
    }

    /**
     * Launch detail page for an add-on into Add-Ons Manager
     *
     * @param identifier string identifier of the add-on
     * @param version    string version of the add-on
     */
    public static void launchAddonsManagerFor(String identifier, String version) {
        ConnectorFactory.runWhenReady(new LaunchManagerDetailPageWithIdentifierAndVersionTask(identifier, version));
    }

    /**
     * Get the message channel name for AddonsBrowser to allow other applications to communicate with gallery
     *
     * @return the channelId for agreed communication with AddonsBrowser
     */
    public static String getChannelIdForAddonsBrowser() {
        // Throws rather than returning null, so callers cannot publish to a channel for a closed
        // browser.
        if (isAddonsBrowserOpen()) {
            return sAddonsBrowserClient.getUniqueKey();
        }
        throw new UnsupportedOperationException("Add-Ons Browser is not open.");
    }

    private static boolean isAddonsBrowserOpen() {
        return (sAddonsBrowserClient != null);
    }

    /**
     * Get the message channel name for AddonsManager to allow other applications to communicate with Addon Manager
     *
     * @return the channelId for agreed communication with AddonsManager
     */
    public static String getChannelIdForAddonsManager() {
        // Same rule as the browser: no open manager client means an UnsupportedOperationException.
        if (isAddonsManagerOpen()) {
            return sAddonsManagerClient.getUniqueKey();
        }
        throw new UnsupportedOperationException("Add-Ons Manager is not open.");
    }

    private static boolean isAddonsManagerOpen() {
        return (sAddonsManagerClient != null);
    }
}
