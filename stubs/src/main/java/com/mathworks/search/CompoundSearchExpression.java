/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: expressions joined, each by its own operator.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CompoundSearchExpression extends SearchExpression {
    private final List<SearchExpression> fExpressions = new ArrayList<SearchExpression>();

    public CompoundSearchExpression(SearchExpression... expressions) {
        this(Arrays.asList(expressions));
    }

    public CompoundSearchExpression(Collection<? extends SearchExpression> expressions) {
        super(BooleanSearchOperator.MUST_OCCUR);
        fExpressions.addAll(expressions);
    }

    public void addExpression(SearchExpression expression) {
        fExpressions.add(expression);
    }

    public List<SearchExpression> getExpressions() {
        return Collections.unmodifiableList(fExpressions);
    }

    @Override
    public boolean isStemmingEnabled() {
        for (SearchExpression expression : fExpressions) {
            if (expression.isStemmingEnabled()) {
                return true;
            }
        }
        return super.isStemmingEnabled();
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return getBooleanOperator() + fExpressions.toString();
    }
}
