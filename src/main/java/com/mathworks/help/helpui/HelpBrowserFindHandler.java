/*
 * Passes find-in-page open and close requests to the owning HelpBrowserComponent, handing itself
 * over on open so the panel's Escape binding can close it again.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.FindInPageHandler;

class HelpBrowserFindHandler implements FindInPageHandler {
    private final HelpBrowserComponent fHelpBrowserComponent;

    HelpBrowserFindHandler(HelpBrowserComponent helpBrowserComponent) {
        fHelpBrowserComponent = helpBrowserComponent;
    }

    @Override
    public void openFindInPage() {
        fHelpBrowserComponent.addFindPanel(this);
    }

    @Override
    public void closeFindInPage() {
        fHelpBrowserComponent.removeFindPanel();
    }
}
