/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: passes the hits its filter accepts on to other collectors.
 */
package com.mathworks.search;

public class FilterCollector implements SearchResultCollector {
    private final SearchResultFilter fFilter;
    private final SearchResultCollector[] fCollectors;

    public FilterCollector(SearchResultFilter filter, SearchResultCollector[] collectors) {
        fFilter = filter;
        fCollectors = collectors.clone();
    }

    @Override
    public void examineResult(SearchResult result) throws SearchException {
        if (fFilter.accept(result)) {
            for (SearchResultCollector collector : fCollectors) {
                collector.examineResult(result);
            }
        }
    }

    @Override
    public void resultsComplete() {
        for (SearchResultCollector collector : fCollectors) {
            collector.resultsComplete();
        }
    }
}
