package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.CategoryFacetFilter;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchResult;
import com.mathworks.search.facet.FacetResult;
import com.mathworks.search.facet.FacetResultCollector;
import com.mathworks.search.facet.SimpleFacetResultCollector;

import java.util.List;

/**
 * Collects a list of {@link FacetResult}s for the contents of the category
 * browsing pane in the documentation.
 */
public class CategoryFacetCollector implements FacetResultCollector<ResultCategory> {
    private final FacetSearchHelper<ResultCategory> fHelper;
    private final CategoryFacetFilter fFilter;
    private final FacetResultCollector<ResultCategory> fBaseCollector;
    private final String fSelectedCategory;
    private final CategoryLabelRetriever fLabelRetriever;

    public CategoryFacetCollector(FacetSearchHelper<ResultCategory> helper,
            String selectedCategory, CategoryLabelRetriever labelRetriever) {
        fHelper = helper;
        fSelectedCategory = selectedCategory;
        fLabelRetriever = labelRetriever;

        fFilter = new CategoryFacetFilter(selectedCategory);
        fBaseCollector = SimpleFacetResultCollector.createSortByResultCountCollector(
                fFilter);
    }

    @Override
    public List<FacetResult<ResultCategory>> getResults() {
        return fBaseCollector.getResults();
    }

    @Override
    public void examineResult(SearchResult result) throws SearchException {
        fBaseCollector.examineResult(result);
    }

    @Override
    public void resultsComplete() {
        fBaseCollector.resultsComplete();
        // The base collector must finish first, so the filter has seen every result before its
        // ancestor is read and pushed to the helper as the selection.
        fHelper.setSelectedFacet(getSelectedCategory());
    }

    private ResultCategory getSelectedCategory() {
        ResultCategory selected = fFilter.getAncestor();
        // When the filter found no ancestor but a category was selected, a separate label search
        // builds one. With no selection the result stays null. The label itself may be null if
        // that search finds nothing.
        if (selected == null && fSelectedCategory != null) {
            String label = fLabelRetriever.getFacetLabel(fSelectedCategory);
            // Note: categories generated in this code path will not match the
            // ones in the category tree. They carry no parent or relative
            // path, only the label and the selected identifier.
            selected = new ResultCategory(null, label, null, 
                    fSelectedCategory);
        }
        return selected;
    }
}
