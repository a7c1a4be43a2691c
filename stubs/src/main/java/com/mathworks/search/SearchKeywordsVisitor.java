/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the words a search looks for, to highlight them: those
 * of every part that is not excluded.
 */
package com.mathworks.search;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class SearchKeywordsVisitor implements SearchVisitor {
    private final Collection<String> fKeywords = new LinkedHashSet<String>();

    private SearchKeywordsVisitor() {
    }

    public static Collection<String> getSearchKeywords(SearchExpression expression) {
        final SearchKeywordsVisitor visitor = new SearchKeywordsVisitor();
        if (expression != null) {
            expression.accept(visitor);
        }
        return visitor.fKeywords;
    }

    private void addWords(TextSearchExpression expression) {
        if (expression.getBooleanOperator() != BooleanSearchOperator.MUST_NOT_OCCUR) {
            for (String word : expression.getText().split("[^\\p{L}\\p{N}_]+")) {
                if (!word.isEmpty()) {
                    fKeywords.add(word);
                }
            }
        }
    }

    public void visitSimple(SimpleSearchExpression expression) {
        addWords(expression);
    }

    public void visitPartialWord(PartialWordSearchExpression expression) {
        addWords(expression);
    }

    public void visitWildcard(WildcardSearchExpression expression) {
        addWords(expression);
    }

    public void visitExactPhrase(ExactPhraseSearchExpression expression) {
        addWords(expression);
    }

    public void visitCompound(CompoundSearchExpression expression) {
        if (expression.getBooleanOperator() != BooleanSearchOperator.MUST_NOT_OCCUR) {
            for (SearchExpression part : expression.getExpressions()) {
                part.accept(this);
            }
        }
    }
}
