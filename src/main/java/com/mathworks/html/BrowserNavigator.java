/*
 * How a browser is steered: loading text or a location (as a string or a parsed Url), moving
 * through history, reloading, and adding overrides for load failures.
 */
package com.mathworks.html;

/**
 * Moves a browser between pages and through its history.
 */
public interface BrowserNavigator {
    void setHtmlText(String htmlText);

    void setCurrentLocation(String location);

    void setCurrentLocation(Url location);

    /** Null when the browser shows no page or is gone. */
    Url getCurrentLocation();

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void reload();

    void addLoadFailureHandlers(LoadFailureHandlerMap overrides);
}
