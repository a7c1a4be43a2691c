/*
 * Searches the sample Graphics doc set after the doc indexer has indexed it, using the listener
 * test's search helper to capture the scripts sent to the results page. The index is built once
 * per class in a class-level temporary folder, and the tests only read it. The checks cover which
 * pages match, how summaries and highlights split into plain and matched runs, and facet counts
 * and URLs. They also cover query operators and the suggestions for a typed prefix.
 */
package com.mathworks.help.helpui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.suggestions.DocSuggestionProtocolHandler;
import com.mathworks.helpsearch.HelpSearchDoc;
import com.mathworks.html.HtmlPanel;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Searches and suggestions of the help browser on the index that the doc indexer wrote: which
 * pages a search finds, with their highlights and facets, and what it suggests while the user
 * types.
 */
public class IndexedDocSearchTest {
    @ClassRule
    public static TemporaryFolder sFolder = new TemporaryFolder();

    private static File sDocDir;

    @BeforeClass
    public static void index() throws Exception {
        // Runs the indexer's command line once before all tests, so a failure here fails every
        // test of the class.
        sDocDir = HelpSearchDoc.indexed(sFolder.newFolder("doc"));
    }

    private static String results(String query) throws Exception {
        return DocSearchPageChangedListenerTest.search(sDocDir, query).waitForScript("populateResultsList");
    }

    @Test(timeout = 30000)
    public void findsThePagesWithAllWordsWithHighlightsAndFacets() throws Exception {
        final DocSearchPageChangedListenerTest.ScriptRecorder page = DocSearchPageChangedListenerTest.search(sDocDir, "line plot");
        final String results = page.waitForScript("populateResultsList");
        // A summary comes as alternating runs, plain text then matched word, so 2-D line plot
        // becomes the runs 2-D, line, a space and plot.
        assertTrue(results, results.contains("\"title\":\"plot\",\"summary\":[\"2-D \",\"line\",\" \",\"plot\",\"\"]"));
        assertTrue(results, results.contains("\"path\":\"ug/line-styles.html\""));
        assertTrue(results, results.contains("\"highlights\":[[\"A \",\"line\",\" specification such as"));
        assertFalse(results, results.contains("scatter.html\""));
        final String facets = page.waitForScript("populateFacets");
        assertTrue(facets, facets.contains("\"facetname\":\"Functions\",\"facetid\":\"fcn\""));
        // The facet URL appends product:graphics to the query, with the colon percent-encoded and
        // the percent sign written as the entity &#037;. The count 2 is the number of Graphics
        // pages matching line plot.
        assertTrue(facets, facets.contains("\"facetname\":\"Graphics\",\"facetid\":\"graphics\",\"faceturlquery\":\"qdoc=line+plot+product&#037;3Agraphics\",\"facetcount\":\"2\""));
    }

    @Test(timeout = 30000)
    public void excludedWordsPhrasesAndWordBeginnings() throws Exception {
        // A minus excludes pages containing the word, quotes require the exact phrase, and a
        // trailing star matches words beginning with the prefix.
        final String withoutCircles = results("marker -circle");
        assertTrue(withoutCircles, withoutCircles.contains("\"path\":\"ref/plot.html\""));
        assertFalse(withoutCircles, withoutCircles.contains("scatter.html"));
        final String notAboutScatter = results("-scatter");
        assertTrue(notAboutScatter, notAboutScatter.contains("\"path\":\"ug/line-styles.html\""));
        assertFalse(notAboutScatter, notAboutScatter.contains("ref/"));
        final String phrase = results("\"dashed line\"");
        assertTrue(phrase, phrase.contains("\"path\":\"ug/line-styles.html\""));
        assertFalse(phrase, phrase.contains("ref/"));
        final String beginning = results("spec*");
        assertTrue(beginning, beginning.contains("\"path\":\"ref/plot.html\""));
        assertTrue(beginning, beginning.contains("\"path\":\"ug/line-styles.html\""));
        assertFalse(beginning, beginning.contains("scatter.html"));
    }

    @Test(timeout = 30000)
    public void suggestsPagesAndWordsAsTheUserTypes() throws Exception {
        // The suggestion handler is asked directly for the prefix sca, with no search page
        // involved.
        final String script = new DocSuggestionProtocolHandler(new HtmlPanel(), HelpSearchDoc.config(sDocDir))
            .getRequest("sca").getJavaScriptCallback();
        assertTrue(script, script.contains("\"header\":\"Functions\",\"type\":\"fcn\""));
        assertTrue(script, script.contains("\"path\":\"" + new File(sDocDir, "ref/scatter.html").toURI().toString().replace("file:/", "file:///")));
        // splitwordlist cuts the full word around the typed text, giving sca as the matched piece
        // and tter after it.
        assertTrue(script, script.contains("{\"fullword\":\"scatter\",\"splitwordlist\":[\"\",\"sca\",\"tter\"]}"));
    }
}
