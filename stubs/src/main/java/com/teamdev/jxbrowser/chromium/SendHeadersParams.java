/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request sending its headers.
 */
package com.teamdev.jxbrowser.chromium;

public class SendHeadersParams extends RequestParams {
    SendHeadersParams(String url) {
        super(url);
    }
}
