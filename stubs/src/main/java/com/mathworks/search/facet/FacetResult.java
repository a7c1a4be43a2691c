/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: one value of a facet and how many hits have it.
 */
package com.mathworks.search.facet;

public class FacetResult<T> {
    private final T fCategory;
    private final int fNumResults;

    public FacetResult(T category, int numResults) {
        fCategory = category;
        fNumResults = numResults;
    }

    public T getCategory() {
        return fCategory;
    }

    public int getNumResults() {
        return fNumResults;
    }
}
