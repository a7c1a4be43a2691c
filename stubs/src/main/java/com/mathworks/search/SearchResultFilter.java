/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: decides which hits a FilterCollector passes on.
 */
package com.mathworks.search;

public interface SearchResultFilter {
    boolean accept(SearchResult result);
}
