/*
 * Builds a report for one page, chosen by relative path, while the indexer walks many pages.
 * Everything depends on the inTrackedDocument flag. startDocument sets it when the page path
 * matches, parsedDocument and createdIndexDocument add report sections only while it is set, and
 * endDocument adds the outgoing links and clears it. For every other page, createdIndexDocument
 * records that page's path when its outgoing links contain the target path. indexingFinished
 * appends the incoming-links section and then the summary, so it must be the last callback.
 */
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Observer that creates a report for a single document.
 */
public class DocumentReportObserver extends SingleDocumentReport implements IndexerObserver<SearchField> {
    private final String relativePath;
    /**
     * LinkedHashSet keeps pages in the order they were seen and records each linking page only
     * once.
     */
    private final Set<String> inboundLinks = new LinkedHashSet<String>();

    /**
     * True only between startDocument and endDocument of the target page; the callbacks for each
     * document are expected in the order start, parsed, created, end.
     */
    private boolean inTrackedDocument = false;

    public DocumentReportObserver(String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public void indexingStarted() {
    }

    @Override
    public void startDocument(DocumentTracker<SearchField> tracker) {
        // This is an exact string comparison, so a path that differs in case or in separators is
        // not tracked.
        if (tracker.getDocumentationDocument().getRelativePath().equals(relativePath)) {
            inTrackedDocument = true;
            addCompletedState(DocumentState.FOUND);
        }
    }

    @Override
    public void parsedDocument(DocumentTracker<SearchField> tracker) {
        if (inTrackedDocument) {
            List<MicrodataItem> microdataItems = tracker.getTopLevelMicrodataItems();
            addMicrodataParts(microdataItems);

            DocumentationDocument documentationDocument = tracker.getDocumentationDocument();
            addDocumentationDocumentParts(documentationDocument);
        }
    }

    @Override
    public void createdIndexDocument(DocumentTracker<SearchField> tracker) {
        if (inTrackedDocument) {
            List<IndexDocument<? extends SearchField>> indexDocs = tracker.getIndexDocuments();
            addIndexDocumentParts(indexDocs);
        } else {
            DocumentationDocument doc = tracker.getDocumentationDocument();
            Collection<String> outgoing = doc.getOutgoingLinks();
            // Inbound links are collected only in this callback, so a page whose processing stops
            // before index creation is never counted as linking here.
            if (outgoing.contains(relativePath)) {
                inboundLinks.add(doc.getRelativePath());
            }
        }
    }

    @Override
    public void endDocument(DocumentTracker<SearchField> tracker) {
        if (inTrackedDocument) {
            DocumentationDocument documentationDocument = tracker.getDocumentationDocument();
            Collection<String> outboundLinks = documentationDocument.getOutgoingLinks();
            addOutgoingLinksParts(outboundLinks);

            inTrackedDocument = false; // Will be true again when another tracked doc is found.
        }
    }

    @Override
    public void indexingFinished() {
        ReportPart inboundHeader = new HeaderReportPart("Incoming links", 2);
        ReportPart inboundLinksPart = ListReportPart.fromStrings(inboundLinks, ListReportPart.Direction.VERTICAL);
        addParts(inboundHeader, inboundLinksPart);
        addSummaryParts();
    }

}
