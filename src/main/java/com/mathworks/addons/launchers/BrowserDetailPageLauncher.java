/*
 * Opens an add-on's detail page, optionally for a given version, and launch() picks the route: a
 * MATLAB command for the CEF client when the view preference is cef, the desktop Add-Ons browser
 * client when a Chromium component can be built, and otherwise the system browser at a
 * products-page URL built from the identifier. The identifier and the optional version are stored
 * in the parameters map, and whether the version key is present selects the two-argument calls.
 * The desktop client is held in the shared AddonsLauncher.sAddonsBrowserClient field; it is reused
 * if the desktop still has it, and otherwise created, loaded, added and watched for closing.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.AddonsViewClient;
import com.mathworks.addons.AddonsViewClientCloseObserverImpl;
import com.mathworks.addons.util.settings.ViewClientPref;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for launching the detail page of an Add-On
 */
public final class BrowserDetailPageLauncher {

    private static final String IDENTIFIER = "identifier";
    private static final String VERSION = "version";
    /**
     * Always holds the identifier, and holds the version only when the two-argument constructor
     * was used; later code checks containsKey(VERSION) to choose the call.
     */
    private Map<String, String> parameters = new HashMap<>();
    private String fallBackUrl;

    /**
     * Constructor used when only identifier is available
     * @param identifier Identifier of the Add-On
     */
    public BrowserDetailPageLauncher(String identifier) {
        parameters.put(IDENTIFIER, identifier);
        // The fallback URL ignores the version, so both constructors lead to the same
        // system-browser page.
        fallBackUrl = PRODUCTS_PAGE_URL + identifier;
    }

    /**
     * Constructor used when both identifier and version are available
     * @param identifier Identifier of the Add-On
     * @param version Version of the Add-On
     */
    public BrowserDetailPageLauncher(String identifier, String version) {
        parameters.put(IDENTIFIER, identifier);
        parameters.put(VERSION, version);
        fallBackUrl = PRODUCTS_PAGE_URL + identifier;
    }

    private static final String PRODUCTS_PAGE_URL = "https://www.mathworks.com/pl_trial_R2015a_";

    /**
     * Taken from the desktop services when the launcher is created.
     */
    private Desktop desktop = MatlabDesktopServices.getDesktop();


    public void launch() {

        // The preference must equal cef exactly; any other value falls through to the Chromium
        // probe.
        if (ViewClientPref.get().equals("cef")) {
            launchDetailPageInCEFWindow();
        } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
            launchDetailPageInAddOnExplorer();
        } else {
            AddonsLauncherUtil.openInSystemBrowser(fallBackUrl);
        }
    }

    private void launchDetailPageInCEFWindow() {
        if (parameters.containsKey(VERSION)) {
            // The identifier and the version are each quote-escaped before they go inside the
            // single-quoted command argument.
            AddonsLauncherUtil.executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsBrowserFor('"
                    + escapeQuotes(parameters.get(IDENTIFIER))
                    + "," + escapeQuotes(parameters.get(VERSION))
                    + "')");
        } else {
            AddonsLauncherUtil.executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsBrowserFor('"
                    + escapeQuotes(parameters.get(IDENTIFIER))
                    + "')");
        }
    }

    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private void launchDetailPageInAddOnExplorer() {
        // An open client is only navigated and shown; a new client also gets a close observer, so
        // each created client is registered once.
        if (isClientOpen()) {
            switchUrlToTheDetailPage();
        } else {
            createAddonsBrowserPointingToDetailPage();
            listenToAddonsBrowserCloseEvent();
        }
    }

    private void listenToAddonsBrowserCloseEvent() {
        AddonsViewClientCloseObserverImpl addonsViewClientCloseObserver = new AddonsViewClientCloseObserverImpl();
        AddonsLauncher.sAddonsBrowserClient.addObserver(addonsViewClientCloseObserver);
    }

    private boolean isClientOpen() {
        // The static field can still refer to a client that was closed, so the desktop is also
        // asked whether a client with that title exists.
        return AddonsLauncher.sAddonsBrowserClient != null && desktop.hasClient(AddonsLauncher.sAddonsBrowserClient.getClientTitle());
    }

    private void switchUrlToTheDetailPage() {
        if (!parameters.containsKey(VERSION)) {
            AddonsLauncher.sAddonsBrowserClient.loadDetailPageFor(parameters.get(IDENTIFIER));
        } else {
            AddonsLauncher.sAddonsBrowserClient.loadDetailPageFor(parameters.get(IDENTIFIER), parameters.get(VERSION));
        }

        desktop.showClient(AddonsLauncher.sAddonsBrowserClient.getClientTitle());
    }

    /**
     * The new client replaces the shared static reference and loads the page before it is added,
     * so it shows the detail page as soon as it appears, in an external location and with closing
     * allowed.
     */
    private void createAddonsBrowserPointingToDetailPage() {
        final boolean showOnAdd = true;
        final boolean allowClose = true;
        DTLocation location = DTLocation.createExternal();

        AddonsLauncher.sAddonsBrowserClient = new AddonsViewClient(AddonsClientType.GET_ADDONS);
        loadDetailPageUrl();

        desktop.addClient(AddonsLauncher.sAddonsBrowserClient, AddonsLauncher.sAddonsBrowserClient.getClientTitle(), showOnAdd, location, allowClose);
    }

    private void loadDetailPageUrl() {
        if (!parameters.containsKey(VERSION)) {
            AddonsLauncher.sAddonsBrowserClient.loadDetailPageFor(parameters.get(IDENTIFIER));
        } else {
            AddonsLauncher.sAddonsBrowserClient.loadDetailPageFor(parameters.get(IDENTIFIER), parameters.get(VERSION));
        }
    }
}
