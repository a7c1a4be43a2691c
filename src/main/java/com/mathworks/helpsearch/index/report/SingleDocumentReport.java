package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A type of report that shows that a single document has been indexed.
 */
public class SingleDocumentReport extends IndexReport {

    /**
     * Enumeration of steps in the indexing procedure for a single document.
     */
    protected enum DocumentState {
        /**
         * The order of declaration is the row order of the summary table.
         */
        FOUND("Found by crawler"),
        MICRODATA("Parsed to Microdata"),
        PARSED("Parsed to MathWorks documentation data"),
        INDEXED("Indexed");

        private final String fDisplay;

        DocumentState(String display) {
            fDisplay = display;
        }

        @Override
        public String toString() {
            return fDisplay;
        }
    }

    /**
     * Adding a state twice has no effect. The set only records whether each step was reached.
     */
    private final Set<DocumentState> completedStates = EnumSet.noneOf(DocumentState.class);

    /**
     * Adds a DocumentState to the set of completed states.
     *
     * @param state DocumentState
     */
    protected final void addCompletedState(DocumentState state) {
        completedStates.add(state);
    }

    /**
     * Adds the microdata items to the report.
     *
     * @param microdataItems microdata items to be added.
     */
    protected final void addMicrodataParts(List<MicrodataItem> microdataItems) {
        // MICRODATA is marked only when at least one item exists. A null or empty list adds no
        // section.
        if (microdataItems != null && !microdataItems.isEmpty()) {
            addCompletedState(DocumentState.MICRODATA);
            addParts(new HeaderReportPart("Microdata", 2));
            addParts(IndexReportUtils.createMicrodataReportParts(microdataItems));
        }
    }

    /**
     * Adds the documentation document to the report.
     *
     * @param document documentation document to be added.
     */
    protected final void addDocumentationDocumentParts(DocumentationDocument document) {
        if (document != null) {
            // Equivalent to addCompletedState(DocumentState.PARSED).
            completedStates.add(DocumentState.PARSED);
            addParts(new HeaderReportPart("Documentation Document", 2));
            addParts(IndexReportUtils.createDocumentationDocumentReportPart(document));
        }
    }

    /**
     * Adds the index documents to the report.
     *
     * @param indexDocs index documents to be added.
     */
    protected final <T extends SearchField> void addIndexDocumentParts(List<IndexDocument<? extends T>> indexDocs) {
        if (indexDocs != null && !indexDocs.isEmpty()) {
            addCompletedState(DocumentState.INDEXED);
            // Each index document gets its own "Index Document" header, so several headers with
            // the same text can appear.
            for (IndexDocument<? extends SearchField> indexDoc : indexDocs) {
                addParts(new HeaderReportPart("Index Document", 2));
                addParts(IndexReportUtils.createIndexDocumentReportPart(indexDoc));
            }
        }
    }

    /**
     * Adds the outgoing link parts.
     *
     * @param outboundLinks outgoing link parts to be added.
     */
    protected final void addOutgoingLinksParts(Collection<String> outboundLinks) {
        // This section is added even when the collection is empty, leaving just the header.
        ReportPart outboundHeader = new HeaderReportPart("Outgoing Links", 2);
        ReportPart outboundLinksPart = ListReportPart.fromStrings(outboundLinks, ListReportPart.Direction.VERTICAL);
        addParts(outboundHeader, outboundLinksPart);
    }

    /**
     * Adds the summary parts to the report, these are typically added at the end.
     */
    protected final void addSummaryParts() {
        ReportPart summaryHeader = new HeaderReportPart("Summary", 2);
        TableReportPart summaryTable = new TableReportPart();
        // States that were never reached are still listed, as "Not Completed".
        for (DocumentState state : DocumentState.values()) {
            String reportValue = completedStates.contains(state) ? "Completed" : "Not Completed";
            summaryTable.addStringPart(state.toString(), reportValue);
        }
        addParts(summaryHeader, summaryTable);
    }
}
