/*
 * Resolves context-sensitive help topics against the sample Graphics doc set, indexed once for the
 * class. A URL retriever turns a product and a map key into a page URL, or throws with a message
 * that tells an unknown topic from an unknown product. The search engine retriever finds a global
 * topic through a topic map and counts global topics by prefix.
 */
package com.mathworks.helpsearch.csh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.help.helpui.HelpBrowserDocConfig;
import com.mathworks.help.helpui.HelpTopicUrlRetriever;
import com.mathworks.help.helpui.TopicNotFoundException;
import com.mathworks.helpsearch.HelpSearchDoc;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Context-sensitive help: a product's topic id to its page, through the map files that the doc
 * indexer put into the index, directly or through a topic map.
 */
public class HelpTopicTest {
    @ClassRule
    public static TemporaryFolder sFolder = new TemporaryFolder();

    private static File sDocDir;
    private static HelpBrowserDocConfig sConfig;

    @BeforeClass
    public static void index() throws Exception {
        sDocDir = HelpSearchDoc.indexed(sFolder.newFolder("doc"));
        sConfig = HelpSearchDoc.config(sDocDir);
    }

    private static String fileUrl(String relPath) {
        return new File(sDocDir, relPath).toURI().toString().replace("file:/", "file:///");
    }

    @Test
    public void aTopicOfAProductGivesTheUrlOfItsPage() throws Exception {
        assertEquals(fileUrl("ref/scatter.html"), new HelpTopicUrlRetriever(sConfig).getUrlForTopic("graphics", "scatter_help").toString());
    }

    @Test
    public void anUnknownTopicOrProductSaysWhichWasNotFound() {
        try {
            new HelpTopicUrlRetriever(sConfig).getUrlForTopic("graphics", "nosuch");
            fail("found an unknown topic");
        } catch (TopicNotFoundException e) {
            assertEquals("The topic nosuch was not found in the documentation of graphics.", e.getMessage());
        }
        try {
            // plot_help exists, but only under graphics, so the error names the unknown product.
            new HelpTopicUrlRetriever(sConfig).getUrlForTopic("nosuch", "plot_help");
            fail("found a topic of an unknown product");
        } catch (TopicNotFoundException e) {
            assertEquals("No documentation was found for the product nosuch.", e.getMessage());
        }
    }

    @Test
    public void aGlobalTopicGoesThroughTheTopicMapToItsMapFile() throws Exception {
        final SearchEngineCshRetriever retriever = new SearchEngineCshRetriever(sConfig.getSearchConfig(), sConfig.getDocumentationSet());
        // The retriever is closed in finally, so it is released even when an assertion fails.
        try {
            final CshResult result = retriever.findGlobalTopic("graphics_topics", "plot_help");
            assertEquals("graphics", result.getDocSetItem().getShortName());
            assertEquals("ref/plot.html", result.getRelativePath());
            // Only graphics_topics starts with graphics_, so exactly one global topic is counted.
            assertEquals(1, retriever.findGlobalTopicsStartingWith("graphics_").getFullResultCount());
        } finally {
            retriever.close();
        }
    }
}
