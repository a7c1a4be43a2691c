/*
 * Holds one user query and answers it when asked. It runs the suggestion finder, wraps the page
 * and word results in JSON with installed-doc strings, and returns a script call that hands the
 * JSON to the page.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.suggestions.FullSuggestionJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.FullSuggestionFinder;
import com.mathworks.html.FileUrl;
import com.mathworks.search.SearchException;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * The first suggestions for what the user is typing: the first pages of each type and the first
 * words that begin with the text.
 */
public class FullSuggestionRequest implements SuggestionRequest {
    /**
     * MessageFormat treats single quotes in the pattern as quoting; the argument itself is
     * inserted as given.
     */
    public static final MessageFormat SUGGESTIONS_FORMAT = new MessageFormat("suggestionsObj.displaySuggestions({0});");
    private final DocRoot<FileUrl> fDocRoot;
    private final DocumentationSuggestionProvider fSuggestionProvider;
    private final Collection<InformationType> fTypes;
    private final String fSearchText;
    /**
     * Cap on suggestions in each group, handed to the finder unchanged.
     */
    private final int fMaxPerGroup;

    public FullSuggestionRequest(DocRoot<FileUrl> docRoot, DocumentationSuggestionProvider suggestionProvider,
                                 Collection<InformationType> types, String searchText, int maxPerGroup) {
        fDocRoot = docRoot;
        fSuggestionProvider = suggestionProvider;
        fTypes = types;
        fSearchText = searchText;
        fMaxPerGroup = maxPerGroup;
    }

    public String getJavaScriptCallback() throws SearchException {
        // A new finder is made on each call, so each call searches again and sees the index as it
        // is then; a SearchException from the search passes to the caller.
        final FullSuggestionFinder finder = new FullSuggestionFinder(fSuggestionProvider, fTypes, fSearchText, fMaxPerGroup);
        final JsonEntity json = new FullSuggestionJsonEntity(finder.getPageSuggestions(), finder.getWordSuggestions(),
                                                             fSearchText, new ProductSuggestionStrings(fDocRoot), 83);
        // For JSON {"a":1} this yields suggestionsObj.displaySuggestions({"a":1});.
        return SUGGESTIONS_FORMAT.format(new Object[] {json.getJsonString()});
    }
}
