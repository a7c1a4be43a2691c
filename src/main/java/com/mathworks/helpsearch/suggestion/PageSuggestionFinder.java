/*
 * Fetches one information type's page suggestions from the given starting index onward, with no
 * upper count, by passing the split search text to the provider's three-argument findSuggestions.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.search.SearchException;

public class PageSuggestionFinder
{
    private final DocumentationSuggestionProvider fSuggestionProvider;
    private final InformationType fType;
    private final String fSearchText;
    private final int fStartAt;

    public PageSuggestionFinder(final DocumentationSuggestionProvider suggestionProvider,
                                final InformationType type,
                                final String searchText,
                                final int startAt)
    {
        fSuggestionProvider = suggestionProvider;
        fType = type;
        fSearchText = searchText;
        fStartAt = startAt;
    }

    public Iterable<PageSuggestion> getPageSuggestions() throws SearchException
    {
        // Splits on runs of non-word characters, so a leading separator leaves an empty first
        // word: " plot" gives "" and "plot".
        return fSuggestionProvider.findSuggestions(fType, fSearchText.split("\\W+"), fStartAt);
    }
}
