/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a network request.
 */
package com.teamdev.jxbrowser.chromium;

public class RequestParams {
    private final String fUrl;

    RequestParams(String url) {
        fUrl = url;
    }
}
