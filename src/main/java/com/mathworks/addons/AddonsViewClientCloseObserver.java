/*
 * Callback fired with the client type when an add-ons client closes.
 */
package com.mathworks.addons;

public interface AddonsViewClientCloseObserver {
    void update(AddonsClientType clientType);
}
