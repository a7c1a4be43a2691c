/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): no proxy.
 */
package com.teamdev.jxbrowser.chromium;

public class DirectProxyConfig extends ProxyConfig {
}
