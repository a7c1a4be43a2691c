/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a browser's new zoom level.
 */
package com.teamdev.jxbrowser.chromium;

public class ZoomEvent {
    private final double fZoomLevel;

    ZoomEvent(Browser browser, double zoomLevel) {
        fZoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return fZoomLevel;
    }
}
