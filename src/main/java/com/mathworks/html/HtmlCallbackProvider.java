/*
 * Callers set the location either as a string or as a parsed Url, replace the page with raw HTML
 * text, and run scripts, with or without getting the result back.
 */
package com.mathworks.html;

/**
 * What a caller asks of an HTML component beyond showing it: its location, its text and the
 * scripts run in its page.
 */
public interface HtmlCallbackProvider {
    boolean isInitialized();

    void setCurrentLocation(String url);

    void setCurrentLocation(Url url);

    /** The current location as a string; empty, never null, when none is known. */
    String getCurrentLocation();

    void setHtmlText(String html);

    String getHtmlText();

    void executeScript(String script);

    /** Runs the script in the page; the listener, when not null, gets its result. */
    void executeScript(String script, HtmlDataListener<String> finalHandler);
}
