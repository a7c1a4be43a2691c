/*
 * Builds doc sets from the help-search fixture, either indexed or only copied, and runs the
 * validation checks against the helpsearch folder inside the doc folder. An indexed set must pass
 * all four checks. A copied set must fail the index checks, with a troubleshooting step that names
 * the folder. A product count map with a name the set lacks must fail the unknown-product check.
 * The last test renders the indexing report of one page as HTML and checks its key-value rows, its
 * link list and its final status.
 */
package com.mathworks.helpsearch.product.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.helpsearch.HelpSearchDoc;
import com.mathworks.helpsearch.index.report.SingleDocumentReportBuilder;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The checks of a doc set against its search index, and the index report of one page.
 */
public class DocChecksTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void anIndexedDocSetPassesEveryCheck() throws Exception {
        final File docDir = HelpSearchDoc.indexed(fFolder.newFolder("doc"));
        final DocumentationSet docSet = HelpSearchDoc.config(docDir).getDocumentationSet();
        final IndexLocation index = new FileSystemIndexLocation(new File(docDir, "helpsearch"));
        // Each check is validated twice, once for the message shown on failure and once for the
        // severity, so validate must give the same result on repeated calls.
        for (ValidationCheck check : new ValidationCheck[] {new BaseCodeMappingCheck(docSet), new ValidSearchIndexCheck(docSet, index),
                                                            new IndexedProductsCheck(docSet, index), new UnknownProductsCheck(docSet, index)}) {
            assertEquals(check.getName() + ": " + check.validate().getMessages(), ValidationResponse.Status.OK, check.validate().getSeverity());
        }
        // The OK messages of the indexed-products check list each product with a count; the
        // fixture's one product, Graphics, gives a single line with 4.
        assertEquals(Collections.singletonList("Graphics : 4"),
                     new IndexedProductsCheck(docSet, index).validate().getMessages().get(ValidationResponse.Status.OK));
    }

    @Test
    public void aMissingIndexOrAnUnknownProductIsAnError() throws Exception {
        // The index location below points at the copied folder, where no search index was built.
        final File docDir = HelpSearchDoc.copy(fFolder.newFolder("doc"));
        final DocumentationSet docSet = HelpSearchDoc.config(docDir).getDocumentationSet();
        final IndexLocation index = new FileSystemIndexLocation(new File(docDir, "helpsearch"));
        final ValidationResponse noIndex = new ValidSearchIndexCheck(docSet, index).validate();
        assertEquals(ValidationResponse.Status.ERROR, noIndex.getSeverity());
        assertEquals("Check that a search index exists at [" + new File(docDir, "helpsearch") + "]", noIndex.getTroubleshootingSteps().get(0));
        assertEquals(ValidationResponse.Status.ERROR, new IndexedProductsCheck(docSet, index).validate().getSeverity());
        // This constructor takes the product counts directly instead of reading them from an
        // index; mapping is not a product of the doc set, so the check reports it as an error.
        final ValidationResponse unknown = new UnknownProductsCheck(docSet, Collections.singletonMap("mapping", 3)).validate();
        assertEquals(Collections.singletonList("Search index contains an unknown product: \"mapping\""),
                     unknown.getMessages().get(ValidationResponse.Status.ERROR));
    }

    @Test
    public void theReportOfAPageShowsEachStepOfItsIndexing() throws Exception {
        final File docDir = HelpSearchDoc.copy(fFolder.newFolder("doc"));
        final DocumentationSet docSet = HelpSearchDoc.config(docDir).getDocumentationSet();
        // The report is built for the set's first product and a page path relative to the doc
        // folder.
        final String report = new SingleDocumentReportBuilder(docDir, docSet, null, new DocCenterDomAdapter(false))
            .buildReport(docSet.getAllProducts().get(0), "ref/plot.html").toHtml();
        // Two forms of the same entity appear: refentity joins type and name with a colon,
        // ref_entity with a bar.
        assertTrue(report, report.contains("<td class=\"reporttablekey\">refentity</td>\n<td class=\"reporttablevalue\">function:plot</td>"));
        assertTrue(report, report.contains("<td class=\"reporttablekey\">ref_entity</td>\n<td class=\"reporttablevalue\">function|plot</td>"));
        // The plot page's outgoing links are listed as doc-relative paths, one row per link.
        assertTrue(report, report.contains("<h2>Outgoing Links</h2>\n<table class=\"reportlisttable\">\n"
                                           + "<tr class=\"reportlistrow\"><td class=\"reportlistcell\">ref/scatter.html</td></tr></table>"));
        // The Indexed row reads Completed once the page has passed through all the indexing steps.
        assertTrue(report, report.contains("<td class=\"reporttablekey\">Indexed</td>\n<td class=\"reporttablevalue\">Completed</td>"));
    }
}
