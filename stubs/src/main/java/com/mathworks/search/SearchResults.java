/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a page of results: those from the start index on, out of all
 * the hits. getResult takes an index counted over all hits.
 */
package com.mathworks.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchResults<T> implements Iterable<T> {
    private final List<T> fResults;
    private final int fStart;
    private final int fFullResultCount;

    public SearchResults(List<T> results, int start, int fullResultCount) {
        fResults = Collections.unmodifiableList(results);
        fStart = start;
        fFullResultCount = fullResultCount;
    }

    public int getStart() {
        return fStart;
    }

    public int getNumIncluded() {
        return fResults.size();
    }

    public int getFullResultCount() {
        return fFullResultCount;
    }

    public T getResult(int index) {
        return fResults.get(index - fStart);
    }

    @Override
    public Iterator<T> iterator() {
        return fResults.iterator();
    }
}
