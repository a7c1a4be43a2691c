/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request about to send its headers.
 */
package com.teamdev.jxbrowser.chromium;

public class BeforeSendHeadersParams extends RequestParams {
    BeforeSendHeadersParams(String url) {
        super(url);
    }
}
