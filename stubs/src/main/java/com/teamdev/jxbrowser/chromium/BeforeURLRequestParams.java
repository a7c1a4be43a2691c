/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request about to start.
 */
package com.teamdev.jxbrowser.chromium;

public class BeforeURLRequestParams extends RequestParams {
    BeforeURLRequestParams(String url) {
        super(url);
    }
}
