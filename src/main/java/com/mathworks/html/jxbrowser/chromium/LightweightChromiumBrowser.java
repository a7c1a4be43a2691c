/*
 * Wraps a single BrowserView built by BrowserViewBuilder. Its component, loads and scripts go
 * straight to the view's Browser without an active check. dispose goes through
 * ActiveBrowserRegistry, so only the first call deactivates the browser and disposes it; later
 * calls do nothing.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;

public class LightweightChromiumBrowser implements LightweightBrowser {
    private BrowserView fBrowserView;

    public LightweightChromiumBrowser() throws BrowserCreationException {
        fBrowserView = BrowserViewBuilder.createBrowser();
    }

    @Override
    public Component getComponent() {
        return fBrowserView;
    }

    @Override
    public void load(String location) {
        // Unlike dispose, loads and scripts call the browser without checking the registry.
        getBrowser().loadURL(location);
    }

    @Override
    public void executeScript(String script) {
        getBrowser().executeJavaScript(script);
    }

    @Override
    public void load(Url location) {
        load(location.toString());
    }

    @Override
    public void dispose() {
        final Browser browser = getBrowser();
        // Checking before deactivating keeps a second dispose from disposing the browser again.
        if (ActiveBrowserRegistry.isActive(browser)) {
            ActiveBrowserRegistry.deactivate(browser);
            browser.dispose();
        }
    }

    private Browser getBrowser() {
        return fBrowserView.getBrowser();
    }
}
