/*
 * Converts a parsed documentation page into search index documents, filling one index document
 * with the page's text, title, path, product, breadcrumb ancestry, popularity, example ids and
 * boosts. Category pages get a node id, and their breadcrumbs are rebuilt around the page before
 * the ancestor fields are written. Popularity comes from an optional table keyed by relative path,
 * and boosts from an optional booster; either may be null.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.CategoryUtils;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.example.Example;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.search.IndexDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocCenterIndexDocumentBuilder implements IndexDocumentBuilder<DocumentationSearchField>
{
    /**
     * Captures the last path segment's name before ".html" and allows trailing text in that
     * segment: "ug/plot.html#ex1" gives "plot", while a path with no ".html" in its last segment
     * does not match.
     */
    private final static Pattern PAGE_NAME_PATTERN = Pattern.compile("([^/]+)\\.html[^/]*$");
    private final PagePopularities fPopularities;
    private final DocumentBooster fBooster;

    public DocCenterIndexDocumentBuilder(PagePopularities popularities, DocumentBooster booster)
    {
        fPopularities = popularities;
        fBooster = booster;
    }

    public List<IndexDocument<? extends DocumentationSearchField>> createIndexDocuments(DocumentationDocument doc)
    {
        // Capacity counts the main page plus one per nested reference entry, but only the main
        // index document is added.
        int numDocs = doc.getNestedReferenceData().size() + 1;
        List<IndexDocument<? extends DocumentationSearchField>> indexDocs = new ArrayList<IndexDocument<? extends DocumentationSearchField>>(numDocs);
        indexDocs.add(createMainIndexDocument(doc));

        return indexDocs;


    }


    private IndexDocument<DocumentationSearchField> createMainIndexDocument(DocumentationDocument doc)
    {
        final InformationType type = doc.getType();
        IndexDocument<DocumentationSearchField> indexDoc = new IndexDocument<DocumentationSearchField>();
        
        List<ResultCategory> breadCrumbs = doc.getBreadCrumbs();
        if(type == InformationType.CATEGORY_PAGE) {
            // The node id is derived from the doc set item and relative path, and the rebuilt
            // breadcrumbs replace the originals for the ancestor and parent fields written below.
            String nodeId = CategoryUtils.createIdFromFilePath(doc.getDocSetItem(), doc.getRelativePath());
            indexDoc.addFieldValue(DocumentationSearchField.NODE_ID, nodeId);
            breadCrumbs = updateCategoryPageBreadCrumbs(doc, breadCrumbs, nodeId);
        }
        
        String ancestorIds = CategoryUtils.buildAncestorIdsString(breadCrumbs);
        indexDoc.addFieldValue(DocumentationSearchField.ANCESTOR_ID, ancestorIds);
        indexDoc.addFieldValue(DocumentationSearchField.ANCESTOR_LABEL, CategoryUtils.buildSearchIndexString(breadCrumbs));
        
        if(!breadCrumbs.isEmpty()) {
            // The first breadcrumb supplies the parent id; a null entry is skipped and an empty
            // list writes no parent.
            ResultCategory parentCategory = breadCrumbs.get(0);
            if(parentCategory != null) {
                indexDoc.addFieldValue(DocumentationSearchField.PARENT_ID, parentCategory.getNodeId());
            }
        }
        
        indexDoc.addFieldValue(DocumentationSearchField.BODY, doc.getBody());
        // The same body text is written to both BODY and BODY_STEMMING; summary and title are
        // likewise duplicated into their paired fields.
        indexDoc.addFieldValue(DocumentationSearchField.BODY_STEMMING, doc.getBody());
        if(doc.getPageSummary() != null) {
            indexDoc.addFieldValue(DocumentationSearchField.SUMMARY, doc.getPageSummary());            
            indexDoc.addFieldValue(DocumentationSearchField.SUMMARY_STEMMING, doc.getPageSummary());            
        }
        if(doc.getDescription() != null) {
            indexDoc.addFieldValue(DocumentationSearchField.DESCRIPTION, doc.getDescription());                        
        }
        
        indexDoc.addFieldValue(DocumentationSearchField.RELATIVE_PATH, doc.getRelativePath());
        // PAGE_NAME receives null when the relative path does not match the page-name pattern.
        indexDoc.addFieldValue(DocumentationSearchField.PAGE_NAME, getPartsFromPageName(doc.getRelativePath()));
        indexDoc.addFieldValue(DocumentationSearchField.RESULT_TYPE, doc.getType().getIndexString());
        indexDoc.addFieldValue(DocumentationSearchField.TITLE_DISPLAY, doc.getTitle());
        indexDoc.addFieldValue(DocumentationSearchField.TITLE_SEARCH, doc.getTitle());
        indexDoc.addFieldValue(DocumentationSearchField.TITLE_STEMMING, doc.getTitle());
        String prodFieldValue = DocCenterItemResolver.toIndexString(doc.getDocSetItem());
        indexDoc.addFieldValue(DocumentationSearchField.PRODUCT, prodFieldValue);
        int popularity = getPopularity(doc.getRelativePath());
        // Stored as its decimal string; pages absent from the popularity table get "0".
        indexDoc.addFieldValue(DocumentationSearchField.POPULARITY, String.valueOf(popularity));
        List<Example> examples = doc.getExamples();
        if (!examples.isEmpty()) {
            indexDoc.addFieldValue(DocumentationSearchField.EXAMPLE_ID, getExampleIds(examples));
            // HAS_EXAMPLES is written only alongside a nonempty EXAMPLE_ID value.
            indexDoc.addFieldValue(DocumentationSearchField.HAS_EXAMPLES, "1");
        }

        // Pages flagged to be ignored for the category facet are marked with UNFACETED_CATEGORY
        // "1".
        if (doc.getIgnoreForCategoryFacet()) {
            indexDoc.addFieldValue(DocumentationSearchField.UNFACETED_CATEGORY, "1");
        }

        ToolboxContentType toolboxContentType = doc.getToolboxContentType();
        if (toolboxContentType != null) {
            // The toolbox content type is stored via toString and omitted when null.
            indexDoc.addFieldValue(DocumentationSearchField.TOOLBOX_CONTENT_TYPE, toolboxContentType.toString());
        }

        // Without a booster, no document or field boosts are set.
        if (fBooster != null) {
            indexDoc.setBoost(fBooster.getDocumentBoost(doc));
            indexDoc.setFieldBoosts(fBooster.getFieldBoosts(doc));
        }

        return indexDoc;
    }

    /**
     * Category pages get special treatment.  Each breadcrumb
     * is extended with the category page's own breadcrumb;
     * with no breadcrumbs, the category page becomes the only one.
     *
     * returns a new breadcrumbs list, appropriately adjusted
     */
    public static List<ResultCategory> updateCategoryPageBreadCrumbs(DocumentationDocument doc, 
                                                                      List<ResultCategory> breadCrumbs, 
                                                                      String nodeId) 
    {
        List<ResultCategory> updatedBreadCrumbs = new ArrayList<ResultCategory>(breadCrumbs.size());
        
        if(breadCrumbs.isEmpty()) {
            ResultCategory catPageBreadCrumb = new ResultCategory(null /* parent */,
                                                                  doc.getTitle(), 
                                                                  doc.getRelativePath(), 
                                                                  nodeId);
            updatedBreadCrumbs.add(catPageBreadCrumb);
        } else {
            for (ResultCategory breadCrumb : breadCrumbs) {
                // Each existing breadcrumb becomes the parent of a new entry for this page, so two
                // breadcrumbs yield two entries that share the page's title, path and node id.
                ResultCategory newBreadCrumb = new ResultCategory(breadCrumb, 
                                                                  doc.getTitle(), 
                                                                  doc.getRelativePath(), 
                                                                  nodeId);
                updatedBreadCrumbs.add(newBreadCrumb);
            }
        }
        
        return updatedBreadCrumbs;
    }

    private int getPopularity(String relativePath)
    {
        // A missing table and a path missing from the table both give 0.
        if (fPopularities != null && fPopularities.getPopularities().containsKey(relativePath)) {
            return fPopularities.getPopularities().get(relativePath);
        } else {
            return 0;
        }
    }

    private static String getPartsFromPageName(String relPath)
    {
        Matcher m = PAGE_NAME_PATTERN.matcher(relPath);
        return m.find() ? m.group(1) : null;
    }

    private static String getExampleIds(List<Example> examples)
    {
        StringBuilder sb = new StringBuilder();
        for (Example example : examples) {
            // Ids are joined with single spaces and the trailing space is trimmed, e.g. ids a and
            // b give "a b".
            sb.append(example.getId()).append(' ');
        }
        return sb.toString().trim();
    }
}
