/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): what findText looks for.
 */
package com.teamdev.jxbrowser.chromium;

public class SearchParams {
    public enum SearchDirection { FORWARD, BACKWARD }

    private final String fText;
    private final boolean fMatchCase;

    /**
     * The direction is ignored in this stub, while the real search runs forward or backward as
     * asked.
     */
    public SearchParams(String text, SearchDirection direction, boolean matchCase) {
        fText = text;
        fMatchCase = matchCase;
    }

    String getText() {
        return fText;
    }

    boolean isMatchCase() {
        return fMatchCase;
    }
}
