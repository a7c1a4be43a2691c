/*
 * Runs the doc indexer on the sample Graphics doc set and reads back per-term document counts from
 * the helpsearch index it writes. It checks the indexed pages, the function entities and the help
 * map keys. It also checks that an add-on described in doccenter.properties is filed as
 * base::short name, and that leaving out the help location stops with a usage message.
 */
package com.mathworks.help.helpui.search.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.HelpSearchDoc;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.csh.CshSearchField;
import com.mathworks.search.SearchField;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.LuceneIndexUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The doc indexer's command line: what it writes into the help location's index, for a product
 * and for an add-on, and its usage when an argument is missing.
 */
public class DocCenterProductIndexerTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private static Map<String, Integer> indexed(File docDir, SearchField field) throws Exception {
        // Gives, for one field, each indexed term with its document count. The tests read keys in
        // the map's own order, so their expected lists follow that order.
        return LuceneIndexUtils.getSearchFieldStatistics(new FileSystemIndexLocation(new File(docDir, "helpsearch")), field);
    }

    @Test
    public void indexesThePagesTheirReferenceEntitiesAndTheHelpMapsOfTheProduct() throws Exception {
        final File docDir = HelpSearchDoc.indexed(fFolder.newFolder("doc"));
        assertEquals(Arrays.asList("index.html", "ref/plot.html", "ref/scatter.html", "ug/line-styles.html"),
                     new ArrayList<String>(indexed(docDir, DocumentationSearchField.RELATIVE_PATH).keySet()));
        // All four pages of the sample set carry the product graphics.
        assertEquals(Integer.valueOf(4), indexed(docDir, DocumentationSearchField.PRODUCT).get("graphics"));
        assertEquals(Arrays.asList("function|plot", "function|scatter"),
                     new ArrayList<String>(indexed(docDir, ReferenceSearchField.ENTITY_INFO).keySet()));
        assertEquals(Arrays.asList("plot_help", "scatter_help"), new ArrayList<String>(indexed(docDir, CshSearchField.MAP_KEY).keySet()));
        assertTrue(indexed(docDir, CshSearchField.TOPIC_MAP_KEY).containsKey("graphics_topics"));
    }

    @Test
    public void anAddOnIsIndexedUnderItsBaseProduct() throws Exception {
        final File docDir = HelpSearchDoc.copy(fFolder.newFolder("doc"));
        // These properties make the copied doc set an add-on named markers on top of graphics
        // before it is indexed.
        Files.write(new File(docDir, "doccenter.properties").toPath(),
                    "short-name=markers\ndisplay-name=Marker Extras\nbase-product=graphics\n".getBytes(StandardCharsets.UTF_8));
        // This run spells the doc root argument with a leading dash and a capital R, and the index
        // is still written.
        DocCenterProductIndexer.main(new String[] {"-DocRoot=" + docDir, "helploc=" + docDir});
        // The product term joins base and add-on as graphics::markers, for all four pages.
        assertEquals(Integer.valueOf(4), indexed(docDir, DocumentationSearchField.PRODUCT).get("graphics::markers"));
    }

    @Test
    public void aMissingHelpLocationGivesTheUsage() throws Exception {
        // Only the doc root is given, and the help location is left out.
        final List<String> args = Arrays.asList("docroot=" + HelpSearchDoc.copy(fFolder.newFolder("doc")));
        try {
            DocCenterProductIndexer.main(args.toArray(new String[0]));
            fail("indexed without a help location");
        } catch (IllegalArgumentException e) {
            // The missing argument surfaces as an IllegalArgumentException whose message starts
            // with the usage text.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Usage:"));
        }
    }
}
