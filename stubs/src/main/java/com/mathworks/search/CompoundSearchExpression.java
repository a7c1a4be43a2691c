/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): expressions grouped into one clause.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompoundSearchExpression extends SearchExpression {
    private final List<SearchExpression> expressions;

    public CompoundSearchExpression(Collection<SearchExpression> expressions) {
        super(BooleanSearchOperator.SHOULD_OCCUR);
        this.expressions = new ArrayList<>(expressions);
    }
}
