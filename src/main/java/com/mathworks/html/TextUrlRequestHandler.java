/*
 * Handles the "text" custom protocol: it strips the leading slashes from the command and shows the
 * rest as HTML through a location that the load-HTML helper supplies.
 */
package com.mathworks.html;

import com.mathworks.html.jxbrowser.chromium.LoadHtmlHandler;

/**
 * Shows the HTML text of a "text://" URL, e.g. "text://&lt;h1&gt;Hello&lt;/h1&gt;".
 */
public class TextUrlRequestHandler extends CustomProtocolRequestHandler {
    private final BrowserNavigator fNavigator;
    private final LoadHtmlHandler fLoadHtmlHandler;

    public TextUrlRequestHandler(BrowserNavigator navigator, LoadHtmlHandler loadHtmlHandler) {
        super("text", new String[0]);
        fNavigator = navigator;
        fLoadHtmlHandler = loadHtmlHandler;
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url) {
        // The "^" anchor removes a single "//" at the very start only, and a command without it is
        // used unchanged.
        final String htmlText = url.getCommand().replaceFirst("^//", "");
        // Called before setCurrentLocation so the helper is ready before the navigation that it
        // serves.
        fLoadHtmlHandler.beforeSetHtmlText();
        fNavigator.setCurrentLocation(fLoadHtmlHandler.getHtmlTextUrl(htmlText));
    }
}
