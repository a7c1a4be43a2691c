/*
 * A base class for custom protocol handlers. handleRequest takes a request only when its Url is a
 * CustomProtocolUrl whose protocol equals one of the names given at construction, compared exactly
 * and with case, then hands it to the subclass and returns true, so no later handler sees it.
 */
package com.mathworks.html;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Handles the requests for one custom protocol (and its alternate names), e.g. "docsuggestion:".
 * Such requests never reach the browser.
 */
public abstract class CustomProtocolRequestHandler implements RequestHandler {
    private final Collection<String> fProtocols = new ArrayList<String>();

    protected CustomProtocolRequestHandler(String protocol, String[] alternateProtocols) {
        fProtocols.add(protocol);
        fProtocols.addAll(Arrays.asList(alternateProtocols));
    }

    @Override
    public boolean handleRequest(BrowserRequest request) {
        final Url url = request.getUrl();
        if (url instanceof CustomProtocolUrl && fProtocols.contains(((CustomProtocolUrl) url).getProtocol())) {
            handleMatchedRequest(request, (CustomProtocolUrl) url);
            return true;
        }
        return false;
    }

    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url);
}
