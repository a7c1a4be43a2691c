/*
 * Pairs one facet with the search expression that filters on it and the collector that gathers its
 * values from search results. FacetHelperBuilder configures a helper through the package-private
 * setters, and the search side then reads getExpression and getCollector. Collected values reach
 * getResults only after the engine calls resultsComplete on the collector, which copies them into
 * the shared DocFacetResults.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.facet.FacetResult;
import com.mathworks.search.facet.FacetResultCollector;

import java.util.LinkedList;
import java.util.List;

public class FacetSearchHelper<T extends Facetable> {
    private final DocFacet fFacet;
    private final DocFacetResults<T> fResults;
    /**
     * Always a FacetCollectorWrapper once set; null for helpers given a preset selection.
     */
    private FacetResultCollector<T> fCollector;
    private SearchExpression fExpression;

    FacetSearchHelper(DocFacet facet) {
        fFacet = facet;
        fResults = new DocFacetResults<T>(facet);
    }

    public DocFacet getFacet() {
        return fFacet;
    }

    public DocFacetResults<T> getResults() {
        return fResults;
    }

    void setCollector(FacetResultCollector<T> collector) {
        // The wrapper is what makes the collected values reach fResults, so the raw collector is
        // never exposed directly.
        fCollector = new FacetCollectorWrapper(collector);
    }

    public SearchResultCollector getCollector() {
        return fCollector;
    }

    void setExpression(SearchExpression expression) {
        fExpression = expression;
    }

    public SearchExpression getExpression() {
        return fExpression;
    }
    
    /**
     * Public so that collectors such as CategoryFacetCollector can record the selection after
     * results complete.
     */
    public void setSelectedFacet(T selectedFacet) {
        fResults.setSelectedFacet(selectedFacet);
    }

    /**
     * Inner, not static, so resultsComplete can write into the enclosing helper's fResults.
     */
    private class FacetCollectorWrapper implements FacetResultCollector<T> {
        private final FacetResultCollector<T> iBaseCollector;

        private FacetCollectorWrapper(FacetResultCollector<T> baseCollector) {
            iBaseCollector = baseCollector;
        }

        @Override
        public List<FacetResult<T>> getResults() {
            return iBaseCollector.getResults();
        }

        @Override
        public void examineResult(SearchResult result) throws SearchException {
            iBaseCollector.examineResult(result);
        }

        @Override
        public void resultsComplete() {
            // The base collector completes first, so its results are final before they are copied.
            iBaseCollector.resultsComplete();

            // Copy the collected results into the helper's results, which
            // are returned to the outside world.
            List<FacetResult<T>> results = getResults();
            // Copying into a new list gives fResults a snapshot of the base collector's results.
            List<FacetResult<T>> adaptedResults = new LinkedList<FacetResult<T>>(results);
            fResults.setResults(adaptedResults);
        }
    }
}
