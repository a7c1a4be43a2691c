/*
 * Shared between the request adapter, which calls getRequestUrl for each load, and the load
 * listeners, whose onFinishLoadingFrame clears the flag. Both methods lock this object, so the
 * flag is read and set consistently across threads.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.NavigationType;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

/**
 * A form posted to a custom protocol (e.g. action="custom:...") loses its data, since such a
 * request is handled and never sent. This puts the posted data into the request's URL as a query
 * string, once per page load.
 */
class CustomProtocolFormHandler extends LoadAdapter {
    private boolean fFormPosted;

    /** The URL of the request, with the posted form data of a custom-protocol form appended. */
    synchronized Url getRequestUrl(LoadParams params) {
        final String url = params.getURL();
        // Five conditions must all hold: the load is a form submission, it has post data, nothing
        // has been rewritten yet in this load, and its URL parses to a custom-protocol URL.
        if (params.getType() == NavigationType.FORM_SUBMIT && params.getPostData() != null && !fFormPosted
                && Url.parseSilently(url) != null && Url.parseSilently(url).getType() == Url.UrlType.CUSTOM_PROTOCOL) {
            fFormPosted = true;
            // Example: "custom:run?x=1" with post data "a=2" gives "custom:run?x=1&a=2"; when the
            // URL has no "?", the data follows a new one.
            return Url.parseSilently(url + (url.contains("?") ? "&" : "?") + params.getPostData());
        }
        return Url.parseSilently(url);
    }

    @Override
    public synchronized void onFinishLoadingFrame(FinishLoadingEvent event) {
        // Reset when any frame finishes, main or not.
        fFormPosted = false;
    }
}
