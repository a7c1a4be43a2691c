/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: words in the given order, next to each other.
 */
package com.mathworks.search;

public class ExactPhraseSearchExpression extends TextSearchExpression {
    public ExactPhraseSearchExpression(String phrase, BooleanSearchOperator operator) {
        super(phrase, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
