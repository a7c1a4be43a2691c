/*
 * Runs indexing for a single page outside a crawl and gathers the results into a
 * SingleDocumentReport. The constructor fixes the doc root, the locator and a DOM builder made
 * from the locator and adapter. buildReport creates a doc-center parser and a
 * SingleDocumentHandler, makes a tracker for the relative path and runs createIndexDocument.
 * During that run an observer marks FOUND, PARSED and INDEXED as its callbacks fire. Afterwards
 * the method adds the microdata, documentation document, index documents and outgoing links from
 * the tracker, and it ends with the summary, which reports the states collected up to that point.
 */
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.index.DefaultDomDocumentBuilder;
import com.mathworks.helpsearch.index.DocumentParser;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.DomDocumentBuilder;
import com.mathworks.helpsearch.index.HtmlToDomAdapter;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.helpsearch.index.MultiIndexDocumentBuilder;
import com.mathworks.helpsearch.index.SingleDocumentHandler;
import com.mathworks.helpsearch.index.doccenter.DocCenterHtmlParserFactory;
import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class SingleDocumentReportBuilder {
    private final File docRoot;
    private final DocumentationSet docSet;
    private final LocalizedFileLocator locator;
    private final DomDocumentBuilder domDocBuilder;

    /**
     * Constructor.
     *
     * @param docRoot  the root of the product documentation.
     * @param docSet   the documentation set that we are indexing.
     * @param locator  local file locator.
     * @param adapter  the html to dom adapter.
     */
    public SingleDocumentReportBuilder(String docRoot, DocumentationSet docSet, LocalizedFileLocator locator, HtmlToDomAdapter adapter) {
        // Converts the root path string to a File and delegates to the File constructor.
        this(new File(docRoot), docSet, locator, adapter);
    }

    /**
     * Constructor.
     *
     * @param docRoot   the root of the product documentation.
     * @param docSet    the documentation set that we are indexing.
     * @param locator   local file locator.
     * @param adapter   the html to dom adapter.
     */
    public SingleDocumentReportBuilder(File docRoot, DocumentationSet docSet, LocalizedFileLocator locator, HtmlToDomAdapter adapter) {
        this.docRoot = docRoot;
        this.docSet = docSet;
        this.locator = locator;
        // The DOM builder is created once here and reused by every buildReport call.
        this.domDocBuilder = new DefaultDomDocumentBuilder(locator, adapter);


    }

    /**
     * Create a <code>SingleDocumentReport</code> for the document.
     */
    public SingleDocumentReport buildReport(DocProduct product, String relPath) throws Exception {

        MultiIndexDocumentBuilder indexDocumentBuilder = new MultiIndexDocumentBuilder(null, null);

        // A new parser is built on each call, bound to the product passed in.
        DocumentParser docParser = createDocumentationParser(product);

        SingleDocumentHandler<SearchField> handler = new SingleDocumentHandler<SearchField>(
                docRoot,
                product,
                locator,
                domDocBuilder,
                docParser,
                indexDocumentBuilder);

        DocumentTracker<SearchField> docTracker = handler.createDocumentTracker(relPath);

        final SingleDocumentReport report = new SingleDocumentReport();
        final IndexerObserver<SearchField> observer = new SingleDocumentObserver(report);
        // This call fills the tracker with the parse and index results. The observer only marks
        // states, so the report sections are added from the tracker after the call returns.
        handler.createIndexDocument(docTracker, observer);

        // Microdata.
        final List<MicrodataItem> microdataItems = docTracker.getTopLevelMicrodataItems();
        // This also marks MICRODATA when items exist, a state the observer never sets.
        report.addMicrodataParts(microdataItems);

        // DocDoc.
        final DocumentationDocument docDoc = docTracker.getDocumentationDocument();
        report.addDocumentationDocumentParts(docDoc);

        // Index.
        final List<IndexDocument<? extends SearchField>> indexDocs = docTracker.getIndexDocuments();
        report.addIndexDocumentParts(indexDocs);

        // Out Links.
        final DocumentationDocument documentationDocument = docTracker.getDocumentationDocument();
        // Unlike the null-tolerant call above, this dereferences the document directly, so
        // buildReport requires that the tracker holds a DocumentationDocument.
        final Collection<String> outboundLinks = documentationDocument.getOutgoingLinks();
        report.addOutgoingLinksParts(outboundLinks);

        // Must come after every add call, because the summary reads the completed-state set at the
        // moment it is built.
        report.addSummaryParts();

        return report;


    }

    /**
     * Unlike DocumentReportObserver, this does no path check and marks states for whichever
     * document the handler reports.
     */
    private static class SingleDocumentObserver implements IndexerObserver<SearchField> {
        private final SingleDocumentReport report;

        private SingleDocumentObserver(SingleDocumentReport report) {
            this.report = report;
        }

        @Override
        public void indexingStarted() {

        }

        @Override
        public void startDocument(DocumentTracker<SearchField> tracker) {
            report.addCompletedState(SingleDocumentReport.DocumentState.FOUND);
        }

        @Override
        public void parsedDocument(DocumentTracker<SearchField> tracker) {
            // addDocumentationDocumentParts may add PARSED again later; the state set keeps only
            // one copy.
            report.addCompletedState(SingleDocumentReport.DocumentState.PARSED);

        }

        @Override
        public void createdIndexDocument(DocumentTracker<SearchField> tracker) {
            report.addCompletedState(SingleDocumentReport.DocumentState.INDEXED);
        }

        @Override
        public void endDocument(DocumentTracker<SearchField> tracker) {

        }

        @Override
        public void indexingFinished() {

        }
    }

    /**
     * A new DocCenterHtmlParserFactory bound to the product is created on each call.
     */
    private DocumentParser createDocumentationParser(DocProduct product) {
        // Always parses doc center HTML.
        return new DocumentParser(ContentFormat.DOC_CENTER_DOC, new DocCenterHtmlParserFactory(product));
    }
}
