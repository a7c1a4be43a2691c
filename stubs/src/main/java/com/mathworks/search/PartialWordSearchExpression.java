/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: words beginning with the text.
 */
package com.mathworks.search;

public class PartialWordSearchExpression extends TextSearchExpression {
    public PartialWordSearchExpression(String text) {
        this(text, BooleanSearchOperator.SHOULD_OCCUR);
    }

    public PartialWordSearchExpression(String text, BooleanSearchOperator operator) {
        super(text, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
