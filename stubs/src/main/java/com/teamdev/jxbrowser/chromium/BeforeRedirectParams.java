/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a request about to be redirected.
 */
package com.teamdev.jxbrowser.chromium;

public class BeforeRedirectParams extends RequestParams {
    BeforeRedirectParams(String url) {
        super(url);
    }
}
