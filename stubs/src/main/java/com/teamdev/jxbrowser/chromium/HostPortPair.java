/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a proxy host and port.
 */
package com.teamdev.jxbrowser.chromium;

public class HostPortPair {
    private final String fHost;
    private final int fPort;

    public HostPortPair(String host, int port) {
        fHost = host;
        fPort = port;
    }

    String getHost() {
        return fHost;
    }

    int getPort() {
        return fPort;
    }
}
