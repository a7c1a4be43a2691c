/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: keeps every hit, sorted by a comparator when it has
 * one, and adapts the hits of a page when asked for it.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListSearchResultCollector<T> implements SearchResultCollector {
    private final SearchResultAdapter<T> fAdapter;
    private final Comparator<SearchResult> fComparator;
    private final List<SearchResult> fResults = new ArrayList<SearchResult>();

    private ListSearchResultCollector(SearchResultAdapter<T> adapter, Comparator<SearchResult> comparator) {
        fAdapter = adapter;
        fComparator = comparator;
    }

    public static <T> ListSearchResultCollector<T> createCollector(SearchResultAdapter<T> adapter) {
        return new ListSearchResultCollector<T>(adapter, null);
    }

    public static <T> ListSearchResultCollector<T> createCollector(SearchResultAdapter<T> adapter,
                                                                   Comparator<SearchResult> comparator) {
        return new ListSearchResultCollector<T>(adapter, comparator);
    }

    @Override
    public void examineResult(SearchResult result) {
        fResults.add(result);
    }

    @Override
    public void resultsComplete() {
        if (fComparator != null) {
            fResults.sort(fComparator);
        }
    }

    public int getNumResults() {
        return fResults.size();
    }

    /** The hits from start on, at most num of them; fewer at the end of the hits. */
    public SearchResults<T> getResults(int start, int num) {
        final int from = Math.max(0, Math.min(start, fResults.size()));
        final int to = (int) Math.min((long) from + Math.max(0, num), fResults.size());
        final List<T> page = new ArrayList<T>(to - from);
        for (SearchResult result : fResults.subList(from, to)) {
            page.add(fAdapter.adaptResult(result));
        }
        return new SearchResults<T>(page, from, fResults.size());
    }
}
