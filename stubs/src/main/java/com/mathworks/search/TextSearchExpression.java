/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: an expression that looks for a text.
 */
package com.mathworks.search;

public abstract class TextSearchExpression extends SearchExpression {
    private final String fText;

    protected TextSearchExpression(String text, BooleanSearchOperator operator) {
        super(operator);
        fText = text;
    }

    public String getText() {
        return fText;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + fText + ")";
    }
}
