/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: how a part of a search joins the others.
 */
package com.mathworks.search;

import org.apache.lucene.search.BooleanClause;

public enum BooleanSearchOperator {
    MUST_OCCUR(BooleanClause.Occur.MUST),
    SHOULD_OCCUR(BooleanClause.Occur.SHOULD),
    MUST_NOT_OCCUR(BooleanClause.Occur.MUST_NOT);

    private final BooleanClause.Occur fOccur;

    BooleanSearchOperator(BooleanClause.Occur occur) {
        fOccur = occur;
    }

    public BooleanClause.Occur toOccur() {
        return fOccur;
    }
}
