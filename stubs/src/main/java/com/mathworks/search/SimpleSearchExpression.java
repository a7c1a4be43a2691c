/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: words that must all be in a field.
 */
package com.mathworks.search;

public class SimpleSearchExpression extends TextSearchExpression {
    public SimpleSearchExpression(String text) {
        this(text, BooleanSearchOperator.SHOULD_OCCUR);
    }

    public SimpleSearchExpression(String text, BooleanSearchOperator operator) {
        super(text, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
