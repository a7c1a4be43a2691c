/*
 * Immutable holder whose four values are fixed at construction. The constructor checks none of
 * them, so any of them can be null.
 */
package com.mathworks.html;

/**
 * A request for a new browser: the URL to show in it, the kind of window and what asked for it.
 */
public class NewBrowserEvent {

    public enum NewBrowserType { POPUP_WINDOW, NEW_WINDOW, NEW_TAB }

    public enum RequestType {
        /** The page asked for it, e.g. by window.open. */
        PAGE_REQUEST,
        /** The user asked for it through an action. */
        USER_REQUEST
    }

    private final Url fRequestedUrl;
    private final NewBrowserType fNewBrowserType;
    private final RequestType fRequestType;
    /**
     * Separate from RequestType: a PAGE_REQUEST, such as window.open called from a click handler,
     * can still carry a user gesture. This lets a receiver tell popups a user caused from ones a
     * page opened by itself.
     */
    private final boolean fUserGesture;

    public NewBrowserEvent(Url requestedUrl, NewBrowserType newBrowserType, RequestType requestType, boolean userGesture) {
        fRequestedUrl = requestedUrl;
        fNewBrowserType = newBrowserType;
        fRequestType = requestType;
        fUserGesture = userGesture;
    }

    /** Null when the new browser starts empty. */
    public Url getRequestedUrl() {
        return fRequestedUrl;
    }

    public NewBrowserType getNewBrowserType() {
        return fNewBrowserType;
    }

    public RequestType getRequestType() {
        return fRequestType;
    }

    public boolean isUserGesture() {
        return fUserGesture;
    }
}
