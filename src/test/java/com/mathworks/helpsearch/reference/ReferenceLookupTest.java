/*
 * Indexes the help-search fixture once for the whole class, then looks up reference entities
 * through a ReferenceDataRetriever backed by the search engine. The folder, doc folder, config and
 * retriever are static so every test reads the same index, and the retriever is closed after the
 * last test. Lookups are checked by exact name, by name with a type, by prefix, and through a
 * reference map that ties API paths to entities.
 */
package com.mathworks.helpsearch.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.HelpBrowserDocConfig;
import com.mathworks.helpsearch.HelpSearchDoc;
import com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult;
import com.mathworks.helpsearch.reference.map.ReferenceEntityNode;
import com.mathworks.helpsearch.reference.map.ReferenceMapParser;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reference data of the entities that the doc indexer found on the reference pages, by name, by
 * type and through a reference map of API paths.
 */
public class ReferenceLookupTest {
    /**
     * ClassRule rather than Rule, because the folder must outlive each test: it holds the index
     * that all of them share.
     */
    @ClassRule
    public static TemporaryFolder sFolder = new TemporaryFolder();

    private static HelpBrowserDocConfig sConfig;
    private static File sDocDir;
    private static ReferenceDataRetriever sRetriever;

    @BeforeClass
    public static void index() throws Exception {
        sDocDir = HelpSearchDoc.indexed(sFolder.newFolder("doc"));
        sConfig = HelpSearchDoc.config(sDocDir);
        // The strategy reads the index through the config's search settings, with the doc set to
        // resolve products.
        sRetriever = new ReferenceDataRetriever(new SearchEngineReferenceStrategy(sConfig.getSearchConfig(), sConfig.getDocumentationSet()));
    }

    @AfterClass
    public static void close() throws Exception {
        sRetriever.close();
    }

    @Test
    public void aNameGivesTheReferenceDataOfItsPageAsJson() {
        final List<ReferenceData> found = sRetriever.getReferenceData(new ReferenceEntityRequest("plot"));
        assertEquals(1, found.size());
        // The JSON keeps its fields in a fixed order; the product is nested with its display name,
        // short name and item type, and paths are relative to the doc folder.
        assertEquals("{\"entity_name\":\"plot\",\"entity_type\":\"function\",\"summary\":\"2-D line plot\",\"desription\":\"\","
                     + "\"product\":{\"display_name\":\"Graphics\",\"short_name\":\"graphics\",\"item_type\":\"product\"},"
                     + "\"path\":\"ref/plot.html\",\"see_also_links\":[{\"label\":\"scatter\",\"path\":\"ref/scatter.html\"}],"
                     + "\"syntax_lines\":[\"plot(X,Y)\",\"plot(X,Y,LineSpec)\"]}",
                     new ReferenceDataJsonEntity(found.get(0)).getJsonString());
    }

    @Test
    public void aTypeOrAPrefixNarrowsOrWidensTheLookup() {
        assertEquals(1, sRetriever.getReferenceData(new ReferenceEntityRequest("scatter", RefEntityType.FUNCTION)).size());
        // The type filter drops scatter when a class is asked for, since the line above finds it
        // only as a function.
        assertEquals(0, sRetriever.getReferenceData(new ReferenceEntityRequest("scatter", RefEntityType.CLASS)).size());
        // Without a precision the name must match exactly, so plo finds nothing; PREFIX_MATCH on
        // the same text finds exactly one entity.
        assertEquals(0, sRetriever.getReferenceData(new ReferenceEntityRequest("plo")).size());
        assertEquals(1, sRetriever.getReferenceData(new ReferenceEntityRequest("plo", ReferenceEntityRequest.Precision.PREFIX_MATCH)).size());
    }

    @Test
    public void aReferenceMapTakesApiPathsToEntities() throws Exception {
        final ReferenceEntityNode map = new ReferenceEntityNode();
        // The parser fills the node passed to parse, reading refmap.xml against the doc set and
        // its first product, which becomes the doc set item of each result.
        new ReferenceMapParser(new File(sDocDir, "refmap.xml"), sConfig.getDocumentationSet(),
                               sConfig.getDocumentationSet().getAllProducts().get(0)).parse(map);
        // One API path gives one result, the scatter function of the graphics product.
        final List<ReferenceEntityMappingResult> wildcard = map.getReferenceEntities("graphics.chart.scatter");
        assertEquals(1, wildcard.size());
        assertEquals("function|scatter", wildcard.get(0).getReferenceEntity().getFullIndexString());
        assertEquals("graphics", wildcard.get(0).getDocSetItem().getShortName());
        assertEquals("function|plot", map.getReferenceEntities("graphics.primitive.Line").get(0).getReferenceEntity().getFullIndexString());
        // A path that no entry covers gives an empty list, not null.
        assertTrue(map.getReferenceEntities("graphics.primitive.Patch").isEmpty());
    }
}
