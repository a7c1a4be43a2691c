/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a finished request.
 */
package com.teamdev.jxbrowser.chromium;

public class RequestCompletedParams extends RequestParams {
    RequestCompletedParams(String url) {
        super(url);
    }
}
