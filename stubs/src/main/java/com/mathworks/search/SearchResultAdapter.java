/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: makes a hit into a result of its caller's kind.
 */
package com.mathworks.search;

public interface SearchResultAdapter<T> {
    T adaptResult(SearchResult result);
}
