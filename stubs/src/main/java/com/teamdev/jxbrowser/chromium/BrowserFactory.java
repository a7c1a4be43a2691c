/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the 4.x way of making a browser.
 */
package com.teamdev.jxbrowser.chromium;

public final class BrowserFactory {
    private BrowserFactory() {
    }

    public static Browser create(BrowserContext context) {
        return new Browser(context, new DirectProxyConfig());
    }
}
