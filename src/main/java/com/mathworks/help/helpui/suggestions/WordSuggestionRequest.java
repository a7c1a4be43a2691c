/*
 * Builds the browser callback that shows further word suggestions. The finder fetches completions
 * for the search text, getWordSuggestions keeps those from fStartAt up to the reported total, and
 * getJavaScriptCallback formats them as JSON into a displayMoreSuggestions call for the word list.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.suggestions.WordSuggestionGroupJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.WordSuggestionFinder;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchSuggestions;

import java.text.MessageFormat;
import java.util.List;

public class WordSuggestionRequest implements SuggestionRequest  {

    /**
     * The doubled apostrophes print single quotes around word and wordsuggestion; {0} receives the
     * JSON unquoted.
     */
    public static final MessageFormat MORE_WORDS_FORMAT = new MessageFormat(
            "suggestionsObj.displayMoreSuggestions(''word'',''wordsuggestion'',{0});");
    private final DocumentationSuggestionProvider fSuggestionProvider;
    private final String fSearchText;
    private final int fStartAt;

    public WordSuggestionRequest(DocumentationSuggestionProvider suggestionProvider,
            String searchText, int startAt) {
        fSuggestionProvider = suggestionProvider;
        fSearchText = searchText;
        fStartAt = startAt;
    }

    protected WordSuggestionFinder getWordSuggestionFinder() {
        return new WordSuggestionFinder(fSuggestionProvider, fSearchText, fStartAt);
    }

    /**
     * Returns a view of the fetched list rather than a copy: with a total of 8 and fStartAt 5 it
     * holds indexes 5 to 7. subList throws if the total is below fStartAt or above the list size.
     */
    public List<SearchHighlight> getWordSuggestions() throws SearchException {
        SearchSuggestions fetchedSuggestions = getWordSuggestionFinder().getWordSuggestions();
        return fetchedSuggestions.getSuggestions()
            .subList(fStartAt, fetchedSuggestions.getTotal());
    }
    public JsonEntity getSuggestions(Iterable<SearchHighlight> suggestions) {
        return new WordSuggestionGroupJsonEntity(fSearchText, suggestions, 0);
    }

    public String getJavaScriptCallback() throws SearchException {
        JsonEntity json = getSuggestions(getWordSuggestions());
        Object[] arguments = { json.getJsonString() };
        return MORE_WORDS_FORMAT.format(arguments);
    }
}
