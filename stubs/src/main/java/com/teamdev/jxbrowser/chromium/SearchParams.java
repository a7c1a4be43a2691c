/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): what findText looks for.
 */
package com.teamdev.jxbrowser.chromium;

public class SearchParams {
    public enum SearchDirection { FORWARD, BACKWARD }

    private final String fText;
    private final SearchDirection fDirection;
    private final boolean fMatchCase;

    public SearchParams(String text, SearchDirection direction, boolean matchCase) {
        fText = text;
        fDirection = direction;
        fMatchCase = matchCase;
    }

    String getText() {
        return fText;
    }

    SearchDirection getDirection() {
        return fDirection;
    }

    boolean isMatchCase() {
        return fMatchCase;
    }
}
