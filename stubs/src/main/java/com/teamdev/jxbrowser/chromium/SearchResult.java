/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): how often findText found the text.
 */
package com.teamdev.jxbrowser.chromium;

public class SearchResult {
    private final int fNumberOfMatches;

    SearchResult(int numberOfMatches) {
        fNumberOfMatches = numberOfMatches;
    }

    public int getNumberOfMatches() {
        return fNumberOfMatches;
    }
}
