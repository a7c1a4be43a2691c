/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: counts the hits per facet value.
 */
package com.mathworks.search.facet;

import com.mathworks.search.SearchResultCollector;

import java.util.List;

public interface FacetResultCollector<T> extends SearchResultCollector {
    List<FacetResult<T>> getResults();
}
