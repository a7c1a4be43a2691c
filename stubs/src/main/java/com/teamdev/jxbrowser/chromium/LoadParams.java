/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a navigation the load handler may cancel.
 */
package com.teamdev.jxbrowser.chromium;

public class LoadParams {
    private final String fUrl;
    private final NavigationType fType;
    private final String fPostData;
    private final boolean fNewWindow;

    LoadParams(String url, NavigationType type, String postData, boolean newWindow) {
        fUrl = url;
        fType = type;
        fPostData = postData;
        fNewWindow = newWindow;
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

    /** Whether the page opens this load in a new window. */
    public boolean isNewWindow() {
        return fNewWindow;
    }
}
