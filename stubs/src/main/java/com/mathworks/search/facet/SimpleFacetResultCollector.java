/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: counts the hits per facet value of a filter; the
 * values come in the order first seen, by count, or by a comparator.
 */
package com.mathworks.search.facet;

import com.mathworks.search.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleFacetResultCollector<T> implements FacetResultCollector<T> {
    private final FacetFilter<T> fFilter;
    private final Comparator<FacetResult<T>> fOrder;
    private final Map<T, Integer> fCounts = new LinkedHashMap<T, Integer>();
    private final List<FacetResult<T>> fResults = new ArrayList<FacetResult<T>>();

    private SimpleFacetResultCollector(FacetFilter<T> filter, Comparator<FacetResult<T>> order) {
        fFilter = filter;
        fOrder = order;
    }

    public static <T> SimpleFacetResultCollector<T> createCollector(FacetFilter<T> filter) {
        return new SimpleFacetResultCollector<T>(filter, null);
    }

    public static <T> SimpleFacetResultCollector<T> createSortByResultCountCollector(FacetFilter<T> filter) {
        return new SimpleFacetResultCollector<T>(filter,
            (a, b) -> Integer.compare(b.getNumResults(), a.getNumResults()));
    }

    public static <T> SimpleFacetResultCollector<T> createFacetComparatorCollector(FacetFilter<T> filter,
                                                                                Comparator<? super T> comparator) {
        return new SimpleFacetResultCollector<T>(filter, (a, b) -> comparator.compare(a.getCategory(), b.getCategory()));
    }

    @Override
    public void examineResult(SearchResult result) {
        for (T value : fFilter.determineFacet(result)) {
            fCounts.merge(value, 1, Integer::sum);
        }
    }

    @Override
    public void resultsComplete() {
        fResults.clear();
        for (Map.Entry<T, Integer> entry : fCounts.entrySet()) {
            fResults.add(new FacetResult<T>(entry.getKey(), entry.getValue()));
        }
        if (fOrder != null) {
            fResults.sort(fOrder);
        }
    }

    @Override
    public List<FacetResult<T>> getResults() {
        return fResults;
    }
}
