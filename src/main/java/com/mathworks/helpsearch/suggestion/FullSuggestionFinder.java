/*
 * Turns one search text into page suggestions grouped by information type, plus word completions,
 * by delegating to a DocumentationSuggestionProvider. getPageSuggestions tokenizes the text once
 * and asks the provider for the first fMaxPerGroup hits of each type in turn. getWordSuggestions
 * instead passes the raw text as a prefix. All state is fixed at construction, so both calls can
 * be made in any order and repeated.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullSuggestionFinder
{
    private final DocumentationSuggestionProvider fSuggestionProvider;
    private final Collection<InformationType> fTypes;
    private final String fSearchText;
    /**
     * Caps both the page results per type and the number of word suggestions.
     */
    private final int fMaxPerGroup;

    public FullSuggestionFinder(final DocumentationSuggestionProvider suggestionProvider,
                                final Collection<InformationType> types,
                                final String searchText,
                                final int maxPerGroup)
    {
        fSuggestionProvider = suggestionProvider;
        fTypes = types;
        fSearchText = searchText;
        fMaxPerGroup = maxPerGroup;
    }

    public Map<InformationType, SearchResults<PageSuggestion>> getPageSuggestions() throws SearchException
    {
        final String[] searchWords = getSearchWords();
        // LinkedHashMap keeps the groups in the iteration order of fTypes.
        Map<InformationType, SearchResults<PageSuggestion>> pages = new LinkedHashMap<>();
        for (final InformationType type : fTypes) {
            final SearchResults<PageSuggestion> typeSuggestions =
                fSuggestionProvider.findSuggestions(type, searchWords, 0, fMaxPerGroup);
            pages.put(type, typeSuggestions);
        }
        return pages;
    }

    public SearchSuggestions getWordSuggestions() throws SearchException
    {
        return fSuggestionProvider.findWordSuggestions(fSearchText, fMaxPerGroup);
    }

    String[] getSearchWords()
    {
        // Pulls out runs of letters, digits and underscores. The lazy quantifier still stops only
        // at a word boundary, so "fft2(x) 3-D" yields fft2, x, 3 and D.
        final Pattern p = Pattern.compile("\\b[\\p{L}\\p{N}\\w]+?\\b");
        final Matcher m = p.matcher(fSearchText);
        final List<String> matches = new ArrayList<>();
        while (m.find()) {
            matches.add(m.group());
        }
        return matches.toArray(new String[matches.size()]);
    }
}
