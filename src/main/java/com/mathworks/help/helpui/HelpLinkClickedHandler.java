/*
 * Filters browser requests down to link clicks and leaves their handling to subclasses.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.RequestHandler;

/**
 * Handles the links a user clicks in a help page; other requests pass.
 */
public abstract class HelpLinkClickedHandler implements RequestHandler {
    @Override
    public boolean handleRequest(BrowserRequest request) {
        // Short-circuits: subclasses only ever see link clicks that carry a URL, and false for
        // anything else lets the request go on.
        return request.getOrigin() == BrowserRequest.Origin.LINK_CLICK && request.getUrl() != null
               && handleLinkClickRequest(request);
    }

    /** @return true when the link was handled here and the browser is not to load it */
    protected abstract boolean handleLinkClickRequest(BrowserRequest request);
}
