/*
 * Drives the search page listener without a browser. A ScriptRecorder stands in for the HTML
 * component and records each script the listener would run in the page. search builds the search
 * page URL for a query and fires a page-changed event at the listener. Each test then polls the
 * recorder for the call of one page function and checks its text, so results that arrive later are
 * still seen.
 */
package com.mathworks.help.helpui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponentWrapper;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.PageChangedEvent;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search a search results page starts, and what the page is sent: results, no results, or
 * the error of a bad search string or of a missing index.
 */
public class DocSearchPageChangedListenerTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /** Records the scripts the listener runs in the page. */
    static class ScriptRecorder extends HtmlComponentWrapper<HtmlPanel> {
        /**
         * A copy-on-write list lets waitForScript iterate on the test thread while scripts may be
         * added from another thread, without a ConcurrentModificationException.
         */
        private final List<String> iScripts = new CopyOnWriteArrayList<String>();

        ScriptRecorder() {
            super(new HtmlPanel());
        }

        @Override
        public void executeScript(String script) {
            iScripts.add(script);
        }

        /**
         * Polls up to 200 times at 50 ms, about ten seconds, for the first script that calls the
         * function. The match is the name followed by an opening parenthesis, so asking for
         * populateResult does not match populateResultData. On timeout it fails and lists every
         * recorded script.
         */
        String waitForScript(String function) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                for (String script : iScripts) {
                    if (script.startsWith(function + "(")) {
                        return script;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no " + function + " in " + iScripts);
        }
    }

    static ScriptRecorder search(File docDir, String query) throws Exception {
        final ScriptRecorder page = new ScriptRecorder();
        // The locale supplier fixes English, which the populateStrings call later reports as en.
        final HelpBrowserDocConfig config = new HelpBrowserDocConfig(docDir, () -> Locale.ENGLISH);
        final FileUrl searchPage = config.getDocRoot().buildSearchPageUrl(query);
        // The listener is called directly with the search URL, as the page component would call it
        // once that page has loaded.
        new DocSearchPageChangedListener(page, config).pageChanged(new PageChangedEvent(searchPage));
        return page;
    }

    @Test(timeout = 30000)
    public void sendsTheResultsAndFacetsOfTheIndex() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        DocFixture.writeIndex(docDir);
        final ScriptRecorder page = search(docDir, "plot");
        final String results = page.waitForScript("populateResultsList");
        assertTrue(results, results.contains("\"title\":\"plot - 2-D line plot\""));
        assertTrue(results, results.contains("\"path\":\"ref/plot.html\""));
        assertTrue(results, results.contains("scatter - Scatter plot"));
        assertFalse(results, results.contains("Signal Toolbox"));
        assertTrue(page.waitForScript("populateResultData"), page.waitForScript("populateResultData").contains("Results 1\\u20132 of 2"));
        assertTrue(page.waitForScript("populateFacets").contains("Plotting Toolbox"));
        assertTrue(page.waitForScript("populateStrings").equals("populateStrings(\"en\")"));
    }

    @Test(timeout = 30000)
    public void aSearchWithoutHitsSaysSo() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        DocFixture.writeIndex(docDir);
        final String message = search(docDir, "zebra").waitForScript("displayMessage");
        assertTrue(message, message.contains("No pages match zebra."));
    }

    @Test(timeout = 30000)
    public void aBadSearchStringGivesItsError() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        DocFixture.writeIndex(docDir);
        // The opening quotation mark is never closed, so the search string is rejected and its
        // error is sent to the page.
        final String error = search(docDir, "\"line plot").waitForScript("displayError");
        assertTrue(error, error.contains("unmatched quotation mark"));
    }

    @Test(timeout = 30000)
    public void aDocSetWithoutIndexGivesTheMissingIndexError() throws Exception {
        final File docDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        // No index is written for this doc copy, so the search has no index to open.
        final String error = search(docDir, "plot").waitForScript("displayError");
        assertTrue(error, error.contains("The documentation has no search index."));
    }
}
