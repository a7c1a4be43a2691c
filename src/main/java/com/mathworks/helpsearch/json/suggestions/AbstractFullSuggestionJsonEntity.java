/*
 * Builds the top-level suggestion object of the form {searchtext, pages, words}. Subclasses supply
 * the page array and the word entity through two abstract hooks, which buildJsonEntity calls in
 * that order. The search text, string source and character limit are fixed at construction and
 * reach subclasses through getters. A subclass with no word suggestions can return
 * buildEmptyWordSuggestions.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;

public abstract class AbstractFullSuggestionJsonEntity extends JsonEntityBuilder
{
    private final String fText;
    private final SuggestionJsonStrings fStrings;
    private final int fNumChars;


    public AbstractFullSuggestionJsonEntity(String searchText, SuggestionJsonStrings strings, int numChars) {
        fText = searchText;
        fStrings = strings;
        fNumChars = numChars;
    }

    /**
     * {@inheritDoc}
     *
     * {searchtext: "", pages: [], words: {}}
     */
    @Override
    public JsonObject buildJsonEntity() {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addStringProperty("searchtext", getSearchText());
        jsonObj.addJsonProperty("pages", getPageSuggestionsObject());
        jsonObj.addJsonProperty("words", getWordSuggestionObject());
        return jsonObj;
    }

    protected abstract JsonArray getPageSuggestionsObject();

    protected abstract JsonEntity getWordSuggestionObject();
    
    /**
     * Keeps the same keys as a populated word group (more, q, wordlist), so the client reads
     * either shape the same way.
     */
    protected final JsonEntity buildEmptyWordSuggestions() {
        JsonObject emptyWordsSuggestion = new JsonObject();
        emptyWordsSuggestion.addIntProperty("more", 0);
        emptyWordsSuggestion.addStringProperty("q", getSearchText());
        emptyWordsSuggestion.addJsonProperty("wordlist", new JsonArray());
        
        return emptyWordsSuggestion;
    }

    public String getSearchText() {
        return fText;
    }

    protected SuggestionJsonStrings getSuggestionJsonStrings() {
        return fStrings;
    }

    protected int getNumChars() {
        return fNumChars;
    }    
}
