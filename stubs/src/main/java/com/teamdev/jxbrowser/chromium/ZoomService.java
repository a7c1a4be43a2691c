/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the zoom level new browsers of a context start with, and the zoom listeners.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomService {
    private final List<ZoomListener> fListeners = new CopyOnWriteArrayList<ZoomListener>();
    private volatile double fDefaultZoomLevel;

    public void addZoomListener(ZoomListener listener) {
        fListeners.add(listener);
    }

    public void setDefaultZoomLevel(double zoomLevel) {
        fDefaultZoomLevel = zoomLevel;
    }

    double getDefaultZoomLevel() {
        return fDefaultZoomLevel;
    }

    void zoomChanged(Browser browser, double zoomLevel) {
        for (ZoomListener listener : fListeners) {
            listener.onZoomChanged(new ZoomEvent(browser, zoomLevel));
        }
    }
}
