/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the data folder, zoom and network services browsers share.
 */
package com.teamdev.jxbrowser.chromium;

public class BrowserContext {
    private static BrowserContext sDefaultContext;

    private final String fDataDir;
    private final ZoomService fZoomService = new ZoomService();
    private final NetworkService fNetworkService = new NetworkService();

    public BrowserContext(String dataDir) {
        fDataDir = dataDir;
    }

    public static synchronized BrowserContext defaultContext() {
        if (sDefaultContext == null) {
            sDefaultContext = new BrowserContext(null);
        }
        return sDefaultContext;
    }

    public ZoomService getZoomService() {
        return fZoomService;
    }

    public NetworkService getNetworkService() {
        return fNetworkService;
    }

    @Override
    public String toString() {
        return "BrowserContext[" + fDataDir + "]";
    }
}
