/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request whose response started.
 */
package com.teamdev.jxbrowser.chromium;

public class ResponseStartedParams extends RequestParams {
    ResponseStartedParams(String url) {
        super(url);
    }
}
