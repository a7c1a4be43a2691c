/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: visits the parts of a search expression.
 */
package com.mathworks.search;

public interface SearchVisitor {
    void visit(SimpleSearchExpression expression) throws SearchException;

    void visit(PartialWordSearchExpression expression) throws SearchException;

    void visit(WildcardSearchExpression expression) throws SearchException;

    void visit(ExactPhraseSearchExpression expression) throws SearchException;

    void visit(CompoundSearchExpression expression) throws SearchException;
}
