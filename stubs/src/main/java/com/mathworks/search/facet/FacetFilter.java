/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the facet values of a hit.
 */
package com.mathworks.search.facet;

import com.mathworks.search.SearchResult;

import java.util.Collection;

public interface FacetFilter<T> {
    Collection<T> determineFacet(SearchResult result);
}
