/*
 * Produces the full suggestion object for a symbol search. It holds one page group of type
 * "special", built from the given suggestions and header, plus a word section that is always
 * empty. The suggestions are held as passed and iterated only when the JSON is built.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.suggestion.PageSuggestion;

public class FullSymbolSuggestionJsonEntity extends AbstractFullSuggestionJsonEntity 
{
    private final String fHeader;    
    private final static String TYPE_STRING = "special";
    private final Iterable<PageSuggestion> fPageSymbolSuggestions;

    /**
     * Takes numChars before strings, the reverse of the superclass constructor's parameter order.
     */
    public FullSymbolSuggestionJsonEntity(Iterable<PageSuggestion> suggestions, String header, 
                                          String searchText, int numChars, SuggestionJsonStrings strings) {
        super(searchText, strings, numChars);
        fHeader = header;
        fPageSymbolSuggestions = suggestions;
    }

    @Override
    protected JsonArray getPageSuggestionsObject() {
        // symbolSuggestions sets the group's more count to 0 and makes its own trimmer from the
        // character limit, so every given suggestion is listed.
        JsonEntity json =
            PageSuggestionGroupJsonEntity.symbolSuggestions(fPageSymbolSuggestions, fHeader, TYPE_STRING,
                                                            getSearchText(), getNumChars(),
                                                            getSuggestionJsonStrings());
        
        JsonArray pageSuggestions = new JsonArray();
        pageSuggestions.addEntity(json);        
        return pageSuggestions;
    }

    @Override
    protected JsonEntity getWordSuggestionObject() {
        return buildEmptyWordSuggestions();
    }

    public Iterable<PageSuggestion> getPageSymbolSuggestions() {
        return fPageSymbolSuggestions;
    }
}
