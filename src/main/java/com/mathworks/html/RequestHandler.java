package com.mathworks.html;

/**
 * Looks at each page request before the browser loads it.
 */
public interface RequestHandler {
    /**
     * @return true when the request was handled here and the browser is not to load it
     */
    boolean handleRequest(BrowserRequest request);
}
