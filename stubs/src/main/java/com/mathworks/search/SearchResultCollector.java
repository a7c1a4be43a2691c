/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: gets each hit of a search, best first, and then the end.
 */
package com.mathworks.search;

public interface SearchResultCollector {
    void examineResult(SearchResult result) throws SearchException;

    void resultsComplete();
}
