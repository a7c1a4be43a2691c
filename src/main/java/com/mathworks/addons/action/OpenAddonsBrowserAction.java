/*
 * Launches whichever add-ons client type it was built with; perform simply delegates to that
 * type's launch.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonsClientType;

public final class OpenAddonsBrowserAction implements Action {
    AddonsClientType addonsClientType;

    public OpenAddonsBrowserAction(AddonsClientType addonsClientType) {
        this.addonsClientType = addonsClientType;
    }

    public void perform() {
        this.addonsClientType.launch();
    }
}
