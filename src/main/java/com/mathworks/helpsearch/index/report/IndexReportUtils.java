/*
 * Static helpers that turn indexing results into ReportPart trees for SingleDocumentReport. Each
 * microdata item becomes a header and a property table, and child items are handled recursively
 * inside table cells. A DocumentationDocument becomes a single table holding its fields,
 * breadcrumbs, reference data, syntax lines and see-also links. An index document becomes a table
 * that maps field names to values. Optional list rows are added only when the list is non-null and
 * non-empty, while the title, summary, description, type and body rows are always present.
 */
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceEntity;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Convenience class for creating an build and indexing report.
 */
class IndexReportUtils {

    /**
     * Creates report parts for a list of microdata items.
     *
     * @param items List of microdata items.
     * @return ReportParts that represent the item list.
     */
    // Called from SingleDocumentReport:addMicrodataParts.
    static List<ReportPart> createMicrodataReportParts(Collection<MicrodataItem> items) {
        // Each top-level item adds its own header and table, and the results are flattened so that
        // items appear one after another.
        List<ReportPart> parts = new LinkedList<ReportPart>();
        for (MicrodataItem item : items) {
            parts.addAll(createPartsForItem(item));
        }
        return parts;
    }

    // Called from createMicrodataReportParts.
    // Recursive function.
    private static Collection<ReportPart> createPartsForItem(MicrodataItem item) {
        Collection<ReportPart> parts = new LinkedList<ReportPart>();
        // Level 4 keeps item headers below the level 2 section headers that SingleDocumentReport
        // adds.
        parts.add(new HeaderReportPart("Item type: " + item.getItemType(), 4));
        TableReportPart table = new TableReportPart();
        for (Map.Entry<String, List<String>> stringProperty : item.getStringProperties().entrySet()) {
            String propertyName = stringProperty.getKey();
            List<String> values = stringProperty.getValue();
            ReportPart valuesPart;
            // A single value is shown as plain text. Zero or several values become a vertical
            // list, and an empty list renders nothing.
            if (values.size() == 1) {
                valuesPart = new StringReportPart(values.get(0));
            } else {
                valuesPart = ListReportPart.fromStrings(values, ListReportPart.Direction.VERTICAL);
            }
            table.addPart(propertyName, valuesPart);
        }
        // String-valued rows come first and item-valued rows follow, each group in the map's
        // iteration order. Recursion depth matches how deeply the microdata items are nested.
        for (Map.Entry<String, List<MicrodataItem>> itemProperty : item.getItemProperties().entrySet()) {
            String propertyName = itemProperty.getKey();
            List<MicrodataItem> childItems = itemProperty.getValue();
            List<ReportPart> childParts = new LinkedList<ReportPart>();
            for (MicrodataItem childItem : childItems) {
                childParts.addAll(createPartsForItem(childItem));
            }
            // Every child item's header and table sit together inside this row's single cell.
            table.addPart(propertyName, new ListReportPart(childParts, ListReportPart.Direction.VERTICAL));
        }
        parts.add(table);
        return parts;
    }

    /**
     * Creates report parts for an documentation document.
     *
     * @param document  Documentation document.
     * @return ReportPart that represent the documentation document.
     */
    // Called from SingleDocumentReport:addDocumentationDocumentParts.
    static ReportPart createDocumentationDocumentReportPart(DocumentationDocument document) {

        TableReportPart table = new TableReportPart();

        table.addStringPart("Title", document.getTitle());
        table.addStringPart("Summary", document.getPageSummary());
        table.addStringPart("Description", document.getDescription());
        // getType() is dereferenced directly, so the document must have a non-null type.
        table.addStringPart("Information Type", document.getType().toString());

        List<ReportPart> breadCrumbParts = new LinkedList<ReportPart>();
        // Each breadcrumb trail renders as one horizontal row, and the trails are stacked
        // vertically.
        for (ResultCategory breadcrumb : document.getBreadCrumbs()) {
            breadCrumbParts.add(getBreadCrumbReportPart(breadcrumb));
        }
        table.addPart("Breadcrumbs", new ListReportPart(breadCrumbParts, ListReportPart.Direction.VERTICAL));

        List<ReferenceEntity> refEntities = document.getReferenceEntities();
        if (refEntities != null && !refEntities.isEmpty()) {
            List<String> refEntityStrings = new LinkedList<String>();
            for (ReferenceEntity entity : refEntities) {
                // Shown as "name : type".
                refEntityStrings.add(entity.getName() + " : " + entity.getType());
            }
            table.addPart("Reference Entities", ListReportPart.fromStrings(refEntityStrings, ListReportPart.Direction.VERTICAL));
        }

        List<ReferenceData> nestedReferenceItems = document.getNestedReferenceData();
        if (nestedReferenceItems != null && !nestedReferenceItems.isEmpty()) {
            List<String> refItemStrings = new LinkedList<String>();
            for (ReferenceData refData : nestedReferenceItems) {
                // Shown as "topic : type", one line per nested ReferenceData.
                refItemStrings.add(refData.getTopic() + " : " + refData.getType());
            }
            table.addPart("Nested Reference Entities", ListReportPart.fromStrings(refItemStrings, ListReportPart.Direction.VERTICAL));
        }

        List<String> syntaxLines = document.getSyntaxLines();
        if (syntaxLines != null && !syntaxLines.isEmpty()) {
            table.addPart("Syntax Lines", ListReportPart.fromStrings(syntaxLines, ListReportPart.Direction.VERTICAL));
        }

        List<DocLink> seeAlsoLinks = document.getSeeAlsoLinks();
        if (seeAlsoLinks != null && !seeAlsoLinks.isEmpty()) {
            List<String> seeAlsoStrings = new LinkedList<String>();
            for (DocLink seeAlsoLink : seeAlsoLinks) {
                // Shown as "label (path) (location)". For example, label "Axes" with path
                // "axes.html" gives "Axes (axes.html) (" followed by the location text and ")".
                seeAlsoStrings.add(seeAlsoLink.getLabel() + " (" + seeAlsoLink.getPath() + ") (" + seeAlsoLink.getLocation() + ")");
            }
            table.addPart("See Also Links", ListReportPart.fromStrings(seeAlsoStrings, ListReportPart.Direction.VERTICAL));
        }

        // The body row is placed last, after all the shorter fields.
        table.addStringPart("Body", document.getBody());

        return table;
    }

    // Called from createDocumentationDocumentReportPart.
    private static ReportPart getBreadCrumbReportPart(ResultCategory category) {
        // Nodes run from the root down, so the report reads like a trail, for example "Graphics
        // (graphics.html)" before its child categories.
        List<ResultCategory> nodes = category.getNodesRootFirst();
        List<String> breadCrumbStrings = new LinkedList<String>();
        for (ResultCategory node : nodes) {
            breadCrumbStrings.add(node.getLabel() + " (" + node.getRelativePath() + ")");
        }
        return ListReportPart.fromStrings(breadCrumbStrings, ListReportPart.Direction.HORIZONTAL);
    }

    /**
     * Creates a report part for an index document.
     *
     * @param indexDoc Index document.
     * @return ReportPart that represent the index document.
     */
    // Called from SingleDocumentReport:addIndexDocumentParts.
    static ReportPart createIndexDocumentReportPart(IndexDocument<? extends SearchField> indexDoc) {
        TableReportPart table = new TableReportPart();
        // One row per indexed field, in the map's iteration order; getFieldName supplies each row
        // label.
        Map<? extends SearchField, String> values = indexDoc.getIndexValues();
        for (Map.Entry<? extends SearchField, String> value : values.entrySet()) {
            String fieldName = value.getKey().getFieldName();
            String fieldValue = value.getValue();
            table.addStringPart(fieldName, fieldValue);
        }
        return table;
    }
}
