/*
 * Clears the launcher's static client reference for the client type that closed: ADDONS_MANAGER
 * clears the manager slot, and every other type clears the browser slot.
 */
package com.mathworks.addons;

public class AddonsViewClientCloseObserverImpl implements AddonsViewClientCloseObserver {
    @Override
    public void update(AddonsClientType clientType) {
        if(clientType.equals(AddonsClientType.ADDONS_MANAGER)) {
            AddonsLauncher.sAddonsManagerClient = null;
        } else {
            AddonsLauncher.sAddonsBrowserClient = null;
        }
    }
}
