/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request about to send its proxy headers.
 */
package com.teamdev.jxbrowser.chromium;

public class BeforeSendProxyHeadersParams extends RequestParams {
    BeforeSendProxyHeadersParams(String url) {
        super(url);
    }
}
