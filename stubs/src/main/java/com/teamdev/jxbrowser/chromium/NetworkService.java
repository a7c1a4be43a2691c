/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): holds the network delegate of a context.
 */
package com.teamdev.jxbrowser.chromium;

public class NetworkService {
    private volatile NetworkDelegate fNetworkDelegate = new DefaultNetworkDelegate();

    public NetworkDelegate getNetworkDelegate() {
        return fNetworkDelegate;
    }

    public void setNetworkDelegate(NetworkDelegate delegate) {
        fNetworkDelegate = delegate;
    }
}
