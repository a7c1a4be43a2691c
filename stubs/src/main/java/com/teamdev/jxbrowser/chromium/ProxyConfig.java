/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the proxy configuration a browser is made with.
 */
package com.teamdev.jxbrowser.chromium;

public abstract class ProxyConfig {
}
