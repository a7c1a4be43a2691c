/*
 * Immutable event that PageChangedListener receives when loading ends; it holds nothing but the
 * new location.
 */
package com.mathworks.html;

/**
 * Tells that a page finished loading; the new URL is null for a page made from HTML text.
 */
public class PageChangedEvent {
    private final Url fNewUrl;

    public PageChangedEvent(Url newUrl) {
        fNewUrl = newUrl;
    }

    public Url getNewUrl() {
        return fNewUrl;
    }
}
