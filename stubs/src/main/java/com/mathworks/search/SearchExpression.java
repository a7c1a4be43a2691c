/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): one part of a query, searched in the fields
 * added to it and joined to the rest of the query by its operator.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchExpression {
    private final List<SearchField> fields = new ArrayList<>();
    private BooleanSearchOperator booleanOperator;

    protected SearchExpression(BooleanSearchOperator booleanOperator) {
        this.booleanOperator = booleanOperator;
    }

    public void addSearchField(SearchField field) {
        fields.add(field);
    }

    public void setBooleanOperator(BooleanSearchOperator booleanOperator) {
        this.booleanOperator = booleanOperator;
    }
}
