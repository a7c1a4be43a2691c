/*
 * Holds the target Url and the Origin of a request in final fields; request handlers read both to
 * decide whether to take the request or let the browser load it.
 */
package com.mathworks.html;

/**
 * A page the browser is about to load, and what asked for it.
 */
public class BrowserRequest {

    public enum Origin {
        /** setCurrentLocation or setHtmlText. */
        SET_LOCATION,
        GO_BACK,
        GO_FORWARD,
        REFRESH,
        /** Anything the program did not ask for: a link, a form or a script in the page. */
        LINK_CLICK
    }

    private final Url fUrl;
    private final Origin fOrigin;

    public BrowserRequest(Url url, Origin origin) {
        fUrl = url;
        fOrigin = origin;
    }

    public Url getUrl() {
        return fUrl;
    }

    public Origin getOrigin() {
        return fOrigin;
    }
}
