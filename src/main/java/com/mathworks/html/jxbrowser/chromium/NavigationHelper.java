/*
 * Keeps the navigator apart from the listener classes: through this interface alone it prepares
 * HTML-text URLs, sets the pending request and registers load-failure handlers.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;

/**
 * What the navigator needs from the browser's listeners.
 */
interface NavigationHelper {
    /** A URL the browser can load that shows the HTML text. */
    Url prepareHtmlTextUrl(String htmlText);

    /** Records what the program asked for, so the next load is not taken for a link click. */
    void setPendingRequest(Url requestUrl, BrowserRequest.Origin origin);

    void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlerMap);
}
