/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a navigation the load handler may cancel.
 */
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
    private final String fUrl;
    private final NavigationType fType;
    private final String fPostData;

    LoadParams(String url, NavigationType type, String postData) {
        fUrl = url;
        fType = type;
        fPostData = postData;
    }

    public String getURL() {
        return fUrl;
    }

    public NavigationType getType() {
        return fType;
    }

    /** The data of a posted form, "a=1&b=2"; null for other navigations. */
    public String getPostData() {
        return fPostData;
    }
}
