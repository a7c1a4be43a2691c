/*
 * Opens the add-ons manager at the detail page of one add-on, optionally at a specific version.
 * The constructors record the identifier, and the version when given, in a parameter map. Whether
 * the "version" key exists then selects the versioned or unversioned path in both showDetailPage
 * and loadDetailPageUrl. Callers check isClientOpen first. If it is true, showDetailPage retargets
 * the open manager through a message; otherwise launch creates a new manager client in the shared
 * AddonsLauncher.sAddonsManagerClient field that already points at the page.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.AddonsCommunicator;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.AddonsViewClient;
import com.mathworks.addons.AddonsViewClientCloseObserverImpl;
import com.mathworks.addons.MatlabToAddonsViewClientMessage;
import com.mathworks.addons.MatlabToAddonsViewClientMessageType;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

import java.util.HashMap;
import java.util.Map;

public final class ManagerDetailPageLauncher {
    /**
     * Keys are "identifier" and "version"; the presence of the version key, not its value, decides
     * which path is taken.
     */
    private Map<String, String> parameters = new HashMap<>();

    public ManagerDetailPageLauncher(final String identifier) {
        parameters.put("identifier", identifier);
    }

    public ManagerDetailPageLauncher(final String identifier, final String version) {
        parameters.put("identifier", identifier);
        // The key is stored even when version is null, so ("x", null) still takes the versioned
        // branches and passes a null version.
        parameters.put("version", version);
    }

    private Desktop desktop = MatlabDesktopServices.getDesktop();

    /**
     * The client must exist in the static field before the close observer can be attached to it,
     * so creation comes first.
     */
    public void launch() {
            createAddonsManagerPointingToDetailPage();
            listenToAddonsManagerCloseEvent();
    }

    private void listenToAddonsManagerCloseEvent() {
        AddonsViewClientCloseObserverImpl closeObserver = new AddonsViewClientCloseObserverImpl();
        AddonsLauncher.sAddonsManagerClient.addObserver(closeObserver);
    }

   public boolean isClientOpen() {
        // The null check comes first so getClientTitle is never called on a missing client; the
        // desktop lookup then tells whether that window is still shown.
        return (AddonsLauncher.sAddonsManagerClient != null) && (desktop.hasClient(AddonsLauncher.sAddonsManagerClient.getClientTitle()));
    }

    /**
     * Requires AddonsLauncher.sAddonsManagerClient to be non-null, which a true isClientOpen
     * guarantees. The metadata goes out as a RENDER_DETAIL message through the given communicator,
     * and then the window is brought forward.
     */
    public void showDetailPage(AddonsCommunicator communicator) {
        ManagerDetailPageMetadata metadata = null;
        String identifier = parameters.get("identifier");
        if (!parameters.containsKey("version")) {
            metadata = new ManagerDetailPageMetadata(identifier);
        } else {
            String version = parameters.get("version");
            metadata = new ManagerDetailPageMetadata(identifier, version);
        }
        MatlabToAddonsViewClientMessage<ManagerDetailPageMetadata> message = new MatlabToAddonsViewClientMessage<ManagerDetailPageMetadata>(MatlabToAddonsViewClientMessageType.RENDER_DETAIL, metadata);
        communicator.publish(message);
        desktop.showClient(AddonsLauncher.sAddonsManagerClient.getClientTitle());
    }

    private void createAddonsManagerPointingToDetailPage() {
        boolean visible = true;
        boolean dockable = true;
        DTLocation location = DTLocation.createExternal();
        AddonsLauncher.sAddonsManagerClient = new AddonsViewClient(AddonsClientType.ADDONS_MANAGER);
        // The detail URL is loaded before the client is added to the desktop, so the window opens
        // on that page.
        loadDetailPageUrl();
        desktop.addClient(AddonsLauncher.sAddonsManagerClient, AddonsLauncher.sAddonsManagerClient.getClientTitle(), visible, location, dockable);
    }

    private void loadDetailPageUrl() {
        if (!parameters.containsKey("version")) {
            AddonsLauncher.sAddonsManagerClient.loadDetailPageFor(parameters.get("identifier"));
        } else {
            // The versioned load goes through the client's view component, while the unversioned
            // one calls the client directly.
            AddonsLauncher.sAddonsManagerClient.getAddonsViewComponent().loadDetailPageFor(parameters.get("identifier"), parameters.get("version"));
        }
    }
}
