/*
 * Opens the Get Add-Ons desktop client for a given client type, reusing the one shared client in
 * AddonsLauncher.sAddonsBrowserClient when the desktop still has it. An existing client of the
 * same type is only brought forward; a client of another type has its view reloaded to that type's
 * home URL and is then shown. Otherwise a new client is created, loaded and added as a closable
 * external window, and a close observer is attached to it.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.AddonsViewClient;
import com.mathworks.addons.AddonsViewClientCloseObserverImpl;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

/**
 * Helper class for launching the get Add-Ons explorer
 */
public final class GetAddonsLauncher {

    AddonsClientType addonsClientType;
    public GetAddonsLauncher(AddonsClientType addonsClientType) {
        this.addonsClientType = addonsClientType;
    }

    private Desktop desktop = MatlabDesktopServices.getDesktop();

    public void launch() {
        if (addonsBrowserExists()) {
            // equals is called on the requested type, so addonsClientType must not be null when a
            // client already exists.
            if (addonsClientType.equals(AddonsLauncher.sAddonsBrowserClient.getClientType())) {
                showAddonsBrowser();
            } else {
                switchClientUrl();
            }
        } else {
            createNewAddonsDTClient();
            listenToAddonsBrowserCloseEvent();
        }
    }

    private void listenToAddonsBrowserCloseEvent() {
        AddonsViewClientCloseObserverImpl addonsViewClientCloseObserver = new AddonsViewClientCloseObserverImpl();
        AddonsLauncher.sAddonsBrowserClient.addObserver(addonsViewClientCloseObserver);
    }

    private void showAddonsBrowser() {
        desktop.showClient(AddonsLauncher.sAddonsBrowserClient.getClientTitle());
    }

    private boolean addonsBrowserExists() {
        // Both checks are needed, because the static reference can outlive a client that has been
        // closed.
        return AddonsLauncher.sAddonsBrowserClient != null && desktop.hasClient(AddonsLauncher.sAddonsBrowserClient.getClientTitle());
    }

    private void switchClientUrl() {
        AddonsLauncher.sAddonsBrowserClient.getAddonsViewComponent().loadHomeUrlFor(addonsClientType);
        showAddonsBrowser();
    }

    private void createNewAddonsDTClient() {
        final boolean showOnAdd = true;
        final boolean allowClose = true;
        DTLocation location = DTLocation.createExternal();

        // The new client is stored in the shared field before loading, because loadAddonsBrowser
        // and the later calls read it from there.
        AddonsLauncher.sAddonsBrowserClient = new AddonsViewClient(addonsClientType);
        loadAddonsBrowser(addonsClientType);

        desktop.addClient(AddonsLauncher.sAddonsBrowserClient, AddonsLauncher.sAddonsBrowserClient.getClientTitle(), showOnAdd, location, allowClose);
    }

    private void loadAddonsBrowser(AddonsClientType addonsClientType) {
        AddonsLauncher.sAddonsBrowserClient.loadUrlFor(addonsClientType);
    }
}
