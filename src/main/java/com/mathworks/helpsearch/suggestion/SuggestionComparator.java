/*
 * Adapts DocCenterResultComparator to raw search hits by supplying the display title, popularity
 * and engine score of each hit. The search text given to the constructor is passed straight to the
 * base class.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.DocCenterResultComparator;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.search.SearchResult;

public class SuggestionComparator extends DocCenterResultComparator<SearchResult>
{
    public SuggestionComparator(final String searchText)
    {
        super(searchText);
    }

    @Override
    protected String getTitle(final SearchResult item)
    {
        return item.getFieldValue(DocumentationSearchField.TITLE_DISPLAY.getFieldName());
    }

    @Override
    protected int getPopularity(final SearchResult item)
    {
        // A missing or non-numeric popularity value counts as 0 instead of failing the comparison.
        final String popString = item.getFieldValue(DocumentationSearchField.POPULARITY.getFieldName());
        try {
            return Integer.valueOf(popString);
        } catch (final Exception e) {
            return 0;
        }
    }

    @Override
    protected float getScore(final SearchResult item)
    {
        return item.getScore();
    }
}
