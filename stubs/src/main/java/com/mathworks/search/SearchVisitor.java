/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: visits the parts of a search expression.
 */
package com.mathworks.search;

public interface SearchVisitor {
    void visitSimple(SimpleSearchExpression expression);

    void visitPartialWord(PartialWordSearchExpression expression);

    void visitWildcard(WildcardSearchExpression expression);

    void visitExactPhrase(ExactPhraseSearchExpression expression);

    void visitCompound(CompoundSearchExpression expression);
}
