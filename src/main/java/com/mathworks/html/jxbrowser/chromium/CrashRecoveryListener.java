/*
 * Responds to onRenderGone by reloading the page while skipping the cache.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.RenderListener;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;

/**
 * Reloads the page when the browser's render process ends, so the panel does not stay blank.
 */
class CrashRecoveryListener implements RenderListener {
    @Override
    public void onRenderGone(RenderEvent event) {
        final Browser browser = event.getBrowser();
        // Locks the browser and checks the registry first, as every call into a browser must, so a
        // browser that was deactivated is not reloaded.
        synchronized (browser) {
            if (ActiveBrowserRegistry.isActive(browser)) {
                browser.reloadIgnoringCache();
            }
        }
    }
}
