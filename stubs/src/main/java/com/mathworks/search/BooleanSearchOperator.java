/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): how a clause joins a query, as Lucene's
 * BooleanClause.Occur.
 */
package com.mathworks.search;

public enum BooleanSearchOperator {
    MUST_OCCUR,
    SHOULD_OCCUR,
    MUST_NOT_OCCUR
}
