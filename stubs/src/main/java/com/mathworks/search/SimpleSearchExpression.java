/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): a text to match as words.
 */
package com.mathworks.search;

public class SimpleSearchExpression extends SearchExpression {
    private final String text;

    public SimpleSearchExpression(String text) {
        this(text, BooleanSearchOperator.SHOULD_OCCUR);
    }

    public SimpleSearchExpression(String text, BooleanSearchOperator booleanOperator) {
        super(booleanOperator);
        this.text = text;
    }
}
