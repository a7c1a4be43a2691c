/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): told when a browser's zoom level changes.
 */
package com.teamdev.jxbrowser.chromium;

public interface ZoomListener {
    void onZoomChanged(ZoomEvent event);
}
