/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): a text to match as the start of a word.
 */
package com.mathworks.search;

public class PartialWordSearchExpression extends SearchExpression {
    private final String prefix;

    public PartialWordSearchExpression(String prefix, BooleanSearchOperator booleanOperator) {
        super(booleanOperator);
        this.prefix = prefix;
    }
}
