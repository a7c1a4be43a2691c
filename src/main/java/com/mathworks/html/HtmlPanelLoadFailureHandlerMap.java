/*
 * Starts with a handler for every LoadFailure that replaces the page with a localized message
 * naming the URL. addOverrides then swaps in a caller's handler for each failure kind that the
 * caller provides.
 */
package com.mathworks.html;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Handles every load failure, by default with a page that tells of it; handlers added through
 * addOverrides take the place of the defaults.
 */
public class HtmlPanelLoadFailureHandlerMap extends LoadFailureHandlerMap {

    public HtmlPanelLoadFailureHandlerMap() {
        // Because the loop covers every constant, a newly added LoadFailure also gets the error
        // page.
        for (LoadFailure failure : LoadFailure.values()) {
            putHandler(failure, new ErrorPageHandler());
        }
    }

    public void addOverrides(LoadFailureHandlerMap overrides) {
        // Only the kinds present in the overrides change, and a null handler stored there replaces
        // the default with null.
        for (Map.Entry<LoadFailure, LoadFailureHandler> entry : overrides.getHandlers().entrySet()) {
            putHandler(entry.getKey(), entry.getValue());
        }
    }

    private static class ErrorPageHandler implements LoadFailureHandler {
        @Override
        public void handleLoadFailure(LoadFailure failure, BrowserNavigator navigator, Url url) {
            final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
            // The pattern's argument is filled with the escaped URL, so a URL containing "<" adds
            // no markup. A null URL is printed as "null".
            final String message = MessageFormat.format(bundle.getString(failure.getMessageKey()),
                                                        HtmlUtils.escapeHtml(String.valueOf(url)));
            navigator.setHtmlText("<html><body><p>" + message + "</p></body></html>");
        }
    }
}
