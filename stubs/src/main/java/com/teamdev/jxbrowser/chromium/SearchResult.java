/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): how often findText found the text and which match is selected.
 */
package com.teamdev.jxbrowser.chromium;

public class SearchResult {
    private final int fNumberOfMatches;
    private final int fIndexOfSelectedMatch;

    SearchResult(int numberOfMatches, int indexOfSelectedMatch) {
        fNumberOfMatches = numberOfMatches;
        fIndexOfSelectedMatch = indexOfSelectedMatch;
    }

    public int getNumberOfMatches() {
        return fNumberOfMatches;
    }

    public int getIndexOfSelectedMatch() {
        return fIndexOfSelectedMatch;
    }
}
