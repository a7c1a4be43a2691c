/*
 * find runs synchronously. It locks the browser, checks the registry, and calls the browser's find
 * with the direction and case taken from the options. It then reports to the listener whether any
 * match was counted.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.SearchParams;
import com.teamdev.jxbrowser.chromium.StopFindAction;

import java.util.Collection;

/**
 * Finds text with the browser's own find. Empty text ends the find and counts as found, so the
 * find field is not marked as failing.
 */
class JxBrowserChromiumFindInPage implements HtmlFindInPage {
    private final Browser fBrowser;

    JxBrowserChromiumFindInPage(Browser browser) {
        fBrowser = browser;
    }

    @Override
    public void find(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        // Stays false when the browser is inactive, so a browser that is no longer active reports
        // not found.
        boolean found = false;
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                if (text == null || text.isEmpty()) {
                    // Stops the current find and clears the selection as it does.
                    fBrowser.stopFindingText(StopFindAction.CLEAR_SELECTION);
                    found = true;
                } else {
                    // Only SEARCH_BACKWARDS and MATCH_CASE are read from the options; any others
                    // are ignored.
                    final SearchParams params = new SearchParams(text,
                        options.contains(FindOption.SEARCH_BACKWARDS) ? SearchParams.SearchDirection.BACKWARD : SearchParams.SearchDirection.FORWARD,
                        options.contains(FindOption.MATCH_CASE));
                    // Only the match count is used: one or more means found.
                    found = fBrowser.findText(text, params).getNumberOfMatches() > 0;
                }
            }
        }
        // Called outside the lock, exactly once, whichever branch ran.
        listener.dataRetrieved(found);
    }
}
