/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: words matching a pattern where * stands for any characters
 * and ? for one.
 */
package com.mathworks.search;

public class WildcardSearchExpression extends TextSearchExpression {
    public WildcardSearchExpression(String pattern, BooleanSearchOperator operator) {
        super(pattern, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
