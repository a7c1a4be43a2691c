/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: an expression and the most results a search keeps (all by default).
 */
package com.mathworks.search;

public class SearchCriteria {
    private final SearchExpression fExpression;
    private int fMaxResults = Integer.MAX_VALUE;

    public SearchCriteria(SearchExpression expression) {
        fExpression = expression;
    }

    public SearchExpression getExpression() {
        return fExpression;
    }

    public void setMaxResults(int maxResults) {
        fMaxResults = maxResults;
    }

    public int getMaxResults() {
        return fMaxResults;
    }
}
