/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): one proxy per protocol and a bypass list; the stand-in fetches pages
 * through the http one.
 */
package com.teamdev.jxbrowser.chromium;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class CustomProxyConfig extends ProxyConfig {
    private final HostPortPair fHttp;

    /**
     * The bypass list is ignored here, so hosts on it still go through the proxy, unlike the real
     * configuration.
     */
    public CustomProxyConfig(HostPortPair http, HostPortPair https, HostPortPair ftp, String bypassList) {
        fHttp = http;
    }

    Proxy toProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(fHttp.getHost(), fHttp.getPort()));
    }
}
