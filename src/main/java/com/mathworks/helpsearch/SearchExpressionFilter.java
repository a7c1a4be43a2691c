package com.mathworks.helpsearch;

import com.mathworks.search.SearchExpression;

/**
 * Adds a filter to SearchExpression objects.
 */
public interface SearchExpressionFilter {
    /**
     * The returned expression replaces the given one when search criteria are built.
     */
    public SearchExpression addFilterToExpression(SearchExpression searchExpr);
}
