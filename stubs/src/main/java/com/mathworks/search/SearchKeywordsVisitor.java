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
            try {
                expression.accept(visitor);
            } catch (SearchException e) {
                // This visitor throws none.
            }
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

    public void visit(SimpleSearchExpression expression) {
        addWords(expression);
    }

    public void visit(PartialWordSearchExpression expression) {
        addWords(expression);
    }

    public void visit(WildcardSearchExpression expression) {
        addWords(expression);
    }

    public void visit(ExactPhraseSearchExpression expression) {
        addWords(expression);
    }

    public void visit(CompoundSearchExpression expression) throws SearchException {
        if (expression.getBooleanOperator() != BooleanSearchOperator.MUST_NOT_OCCUR) {
            for (SearchExpression part : expression.getExpressions()) {
                part.accept(this);
            }
        }
    }
}
