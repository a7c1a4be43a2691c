/*
 * Looks up a category's display label from its identifier by running a second search that matches
 * the identifier against the ancestor id field. getFacetLabel builds the criteria, hands a
 * CategoryCollector to the engine and reads the label the collector kept. The collector parses
 * each result's ancestor label string and keeps the first non-null label it derives. A failed
 * search yields null, as does a search whose results give no usable label.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.CategoryUtils;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SimpleSearchExpression;

/**
 * Retrieves the label for a category by its identifier, by running a separate
 * search on the ancestor id field.
 */
public class CategoryLabelRetriever {
    private final SearchEngine fEngine;

    public CategoryLabelRetriever(SearchEngine engine) {
        fEngine = engine;
    }

    /**
     * @param queryStringValue The unique identifier of the category being selected.
     * @return the category label, or null if none was found or the search failed
     */
    public String getFacetLabel(String queryStringValue) {
        // The criteria match the identifier only in the ancestor id field, so every hit lies at or
        // below the requested category.
        SearchCriteria criteria = getSearchCriteria(queryStringValue);
        CategoryCollector collector = new CategoryCollector(queryStringValue);

        try {
            fEngine.search(criteria, collector);
        } catch (SearchException se) {
            // A search failure is swallowed and reported as no label; callers treat null as "label
            // unknown".
            return null;
        }
    
        return collector.iLabel;
    }
    
    /**
     * Collects a single label for the identifier iId; iLabel stays null until some result yields
     * one.
     */
    static class CategoryCollector implements SearchResultCollector {
        private final String iId;
        private String iLabel;
        
        private CategoryCollector(String id) {
            iId = id;
        }

        @Override
        public void examineResult(SearchResult result) throws SearchException {
            // Only the first result that produces a label counts, and results after it are
            // ignored, so result order decides which label wins.
            if (iLabel == null) {
                iLabel = getLabelFromResult(result);
            }
        }

        private String getLabelFromResult(SearchResult result) {
            String ancestorLabels = result.getFieldValue(DocumentationSearchField.ANCESTOR_LABEL.getFieldName());
            String relPath = result.getFieldValue(DocumentationSearchField.RELATIVE_PATH.getFieldName());

            // Picks out of the ancestor label string the one category whose identifier is iId;
            // null means this result carries no such category, and the next result gets a try.
            ResultCategory category = CategoryUtils.getSingleCategoryFromIndexString(ancestorLabels, iId);
            if (category == null) {
                return null;
            }
            
            /* return parent label */
            if(category.getRelativePath().equals(relPath)) {
                // When the category's relative path equals the result's own relative path, the
                // parent's label is returned instead of the category's; a category with no parent
                // gives null, leaving iLabel open for later results.
                ResultCategory parentCat = category.getParent();
                if (parentCat==null) {
                    return null;
                } else {
                    return category.getParent().getLabel();
                }
            }
            
            /* return category */
            return category.getLabel();
        }

        /**
         * Nothing to finish: the label is read straight from iLabel after the search returns.
         */
        @Override
        public void resultsComplete() {

        }
        
    }
    
    private static SearchCriteria getSearchCriteria(String queryStringValue) {
        SearchExpression expression = new SimpleSearchExpression(queryStringValue);
        expression.addSearchField(DocumentationSearchField.ANCESTOR_ID);
        return new SearchCriteria(expression);
    }
}
