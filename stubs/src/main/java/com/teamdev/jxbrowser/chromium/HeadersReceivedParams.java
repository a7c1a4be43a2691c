/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request whose response headers arrived.
 */
package com.teamdev.jxbrowser.chromium;

public class HeadersReceivedParams extends RequestParams {
    HeadersReceivedParams(String url) {
        super(url);
    }
}
