/*
 * Converts raw search-engine hits into PageSuggestion objects for a ListSearchResultCollector,
 * reading the product, display title, summary and relative path fields of each hit. One
 * TextHighlighter is built per adapter from the query keywords and shared by every suggestion it
 * creates.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.TextHighlighter;

import java.util.Collection;

public class PageSuggestionAdapter implements SearchResultAdapter<PageSuggestion>
{
    static final int MAX_LENGTH = 70;

    private final DocSetItemResolver fProdResolver;
    private final TextHighlighter fHighlighter;

    public PageSuggestionAdapter(final DocSetItemResolver prodResolver,
                                 final Collection<String> keywords)
    {
        fProdResolver = prodResolver;
        fHighlighter = createHighlighter(keywords);
    }

    /**
     * Returns null for a null or empty keyword collection, which PageSuggestion treats as having
     * no highlighter. Otherwise it highlights with the PREFIX rule.
     */
    private TextHighlighter createHighlighter(final Collection<String> keywords)
    {
        if (keywords == null || keywords.isEmpty()) {
            return null;
        }
        return new TextHighlighter(TextHighlighter.HighlightRule.PREFIX, keywords);
    }

    @Override
    public PageSuggestion adaptResult(final SearchResult result)
    {
        final String prodName = result.getFieldValue(DocumentationSearchField.PRODUCT.getFieldName());
        // The stored product index string is turned back into a DocSetItem by the resolver.
        final DocSetItem prod = fProdResolver.getDocSetItemByIndexString(prodName);
        final String title = result.getFieldValue(DocumentationSearchField.TITLE_DISPLAY.getFieldName());
        final String h1 = result.getFieldValue(DocumentationSearchField.SUMMARY.getFieldName());
        final String loc = result.getFieldValue(DocumentationSearchField.RELATIVE_PATH.getFieldName());

        return new PageSuggestion(prod, title, h1, loc, fHighlighter);
    }
}
