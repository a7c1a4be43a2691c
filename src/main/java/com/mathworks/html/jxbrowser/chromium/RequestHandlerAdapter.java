/*
 * Registered as both a load handler and a load listener. onLoad asks the form handler for the URL,
 * with any form data added. It picks the origin from the pending request and returns the request
 * handler's answer, where true means the browser does not load the URL. The main frame's finish
 * and fail callbacks clear the pending request, and the pending fields are guarded by this
 * object's lock.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

/**
 * Passes each navigation of the browser to the panel's request handlers as a BrowserRequest; a
 * handled request is not loaded. A request that matches what the program asked for last (the
 * pending request) has that origin; any other one counts as a link click. The pending request ends
 * with the load it asked for.
 */
class RequestHandlerAdapter extends LoadAdapter implements LoadHandler {
    private final RequestHandler fRequestHandler;
    private final CustomProtocolFormHandler fFormHandler;
    /**
     * Null together with fPendingOrigin means no request is pending.
     */
    private Url fPendingUrl;
    private BrowserRequest.Origin fPendingOrigin;

    RequestHandlerAdapter(RequestHandler requestHandler, CustomProtocolFormHandler formHandler) {
        fRequestHandler = requestHandler;
        fFormHandler = formHandler;
    }

    /** A null URL matches any request: back, forward and reload do not know their page ahead. */
    synchronized void setPendingRequest(Url requestUrl, BrowserRequest.Origin origin) {
        fPendingUrl = requestUrl;
        fPendingOrigin = origin;
    }

    @Override
    public boolean onLoad(LoadParams params) {
        final Url url = fFormHandler.getRequestUrl(params);
        // A URL that does not parse never reaches the handlers; false is returned and the browser
        // loads it as usual.
        return url != null && fRequestHandler.handleRequest(new BrowserRequest(url, getOrigin(url)));
    }

    private synchronized BrowserRequest.Origin getOrigin(Url url) {
        // Example: after setPendingRequest(u, X), a load of u gets X and a load of any other URL
        // gets LINK_CLICK; after setPendingRequest(null, X), every load gets X until the main
        // frame finishes or fails.
        if (fPendingOrigin != null && (fPendingUrl == null || fPendingUrl.equals(url))) {
            return fPendingOrigin;
        }
        return BrowserRequest.Origin.LINK_CLICK;
    }

    @Override
    public boolean onCertificateError(CertificateErrorParams params) {
        // Never cancels a load over a certificate error.
        return false;
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
        // Only the main frame ends the pending request; a subframe that finishes first leaves it
        // set.
        if (event.isMainFrame()) {
            setPendingRequest(null, null);
        }
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
        // A failed main-frame load ends it too, so its origin is not given to the next link click.
        if (event.isMainFrame()) {
            setPendingRequest(null, null);
        }
    }
}
