/*
 * Shows the add-ons manager window and creates it only when needed. launch reuses the client in
 * the shared AddonsLauncher.sAddonsManagerClient field if the desktop still hosts a client with
 * its title. Otherwise it builds a new manager client, loads its URL, adds it to the desktop, and
 * then registers a close observer on it.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.AddonsViewClient;
import com.mathworks.addons.AddonsViewClientCloseObserverImpl;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

public final class ManageAddonsLauncher {

    private Desktop desktop = MatlabDesktopServices.getDesktop();

    public void launch() {
        // A non-null static field alone does not mean the window is open; the desktop must also
        // report a client with that title before it is reused.
        if (AddonsLauncher.sAddonsManagerClient != null && desktop.hasClient(AddonsLauncher.sAddonsManagerClient.getClientTitle())) {
            desktop.showClient(AddonsLauncher.sAddonsManagerClient.getClientTitle());
        } else {
            createAddonsManager();
            // The observer is attached after createAddonsManager has replaced the static field, so
            // it watches the new client; calling the public createAddonsManager directly attaches
            // no observer.
            listenToAddonsManagerCloseEvent();
        }
    }

    private void listenToAddonsManagerCloseEvent() {
        final AddonsViewClientCloseObserverImpl closeObserver = new AddonsViewClientCloseObserverImpl();
        AddonsLauncher.sAddonsManagerClient.addObserver(closeObserver);
    }

    public void createAddonsManager() {
        AddonsLauncher.sAddonsManagerClient = new AddonsViewClient(AddonsClientType.ADDONS_MANAGER);
        AddonsLauncher.sAddonsManagerClient.loadUrlFor(AddonsClientType.ADDONS_MANAGER);
        showClient();
    }

    private void showClient() {
        boolean visible = true;
        boolean dockable = true;
        // New manager clients are added visible and dockable at an external desktop location.
        DTLocation location = DTLocation.createExternal();
        desktop.addClient(AddonsLauncher.sAddonsManagerClient, AddonsLauncher.sAddonsManagerClient.getClientTitle(), visible, location, dockable);
    }
}
