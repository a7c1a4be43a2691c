/*
 * Requests word completions for the whole search text as one prefix, asking the provider for
 * Integer.MAX_VALUE suggestions so no caller-side limit applies.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.search.SearchException;
import com.mathworks.search.SearchSuggestions;

public class WordSuggestionFinder
{
    private final DocumentationSuggestionProvider fSuggestionProvider;
    /**
     * Used unchanged as the prefix; it is not split into words as the page finders do.
     */
    private final String fSearchText;
    private final int fStartAt;

    public WordSuggestionFinder(final DocumentationSuggestionProvider suggestionProvider,
                                final String searchText,
                                final int startAt)
    {
        fSuggestionProvider = suggestionProvider;
        fSearchText = searchText;
        fStartAt = startAt;
    }

    public SearchSuggestions getWordSuggestions() throws SearchException
    {
        return fSuggestionProvider.findWordSuggestions(fSearchText, Integer.MAX_VALUE);
    }
}
