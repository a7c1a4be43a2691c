/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a part of a search: what it joins the other parts with, and the
 * fields it searches (none means the engine's own fields).
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchExpression {
    private BooleanSearchOperator fOperator;
    private final List<SearchField> fFields = new ArrayList<SearchField>();

    protected SearchExpression(BooleanSearchOperator operator) {
        fOperator = operator;
    }

    public void addSearchField(SearchField field) {
        fFields.add(field);
    }

    public List<SearchField> getSearchFields() {
        return Collections.unmodifiableList(fFields);
    }

    public void setBooleanOperator(BooleanSearchOperator operator) {
        fOperator = operator;
    }

    public BooleanSearchOperator getBooleanOperator() {
        return fOperator;
    }

    /** Whether the expression searches a stemmed field. */
    public boolean isStemmingEnabled() {
        for (SearchField field : fFields) {
            if (field.isStemmed()) {
                return true;
            }
        }
        return false;
    }

    public abstract void accept(SearchVisitor visitor) throws SearchException;
}
