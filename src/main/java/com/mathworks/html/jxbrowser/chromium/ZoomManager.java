package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.ZoomEvent;
import com.teamdev.jxbrowser.chromium.ZoomListener;

/**
 * Remembers the last zoom level a user chose, so browsers made later start with it.
 */
class ZoomManager implements ZoomListener {
    /**
     * Shared by every instance and read from other threads through getDefaultZoomLevel; volatile
     * makes each new level visible to those threads. Starts at 0 until the first zoom event.
     */
    private static volatile double sDefaultZoomLevel = 0;

    private final BrowserContext fContext;

    ZoomManager(BrowserContext context) {
        fContext = context;
    }

    static double getDefaultZoomLevel() {
        return sDefaultZoomLevel;
    }

    @Override
    public void onZoomChanged(ZoomEvent event) {
        // Any zoom change, on any browser this listener is added to, becomes the default both for
        // every instance and for this context's zoom service.
        sDefaultZoomLevel = event.getZoomLevel();
        fContext.getZoomService().setDefaultZoomLevel(sDefaultZoomLevel);
    }
}
