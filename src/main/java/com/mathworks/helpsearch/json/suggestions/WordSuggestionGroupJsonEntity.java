/*
 * Serializes word suggestions as {more, q, wordlist}, where each wordlist entry holds the full
 * word text and its highlighted split form. The second constructor derives the entity from
 * SearchSuggestions. It passes the suggestion list on as the words and computes how many
 * suggestions were left out of that list.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.util.SearchHighlightJsonEntity;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchSuggestions;

/**
 * Retrieve a collection of strings which describe a group of suggestions.
 * 
 */
public class WordSuggestionGroupJsonEntity extends JsonEntityBuilder
{
    private final String fSearchText;
    private final Iterable<SearchHighlight> fWords;
    private final int fMore;


    public WordSuggestionGroupJsonEntity(String searchText, Iterable<SearchHighlight> words, int more) {
        fSearchText = searchText;
        fWords = words;
        fMore = more;
    }
    
    public WordSuggestionGroupJsonEntity(String searchText, SearchSuggestions suggestions) {
        this(searchText, suggestions.getSuggestions(), getMore(suggestions));
    }

    /**
     * Returns the total minus the listed size; for example, a total of 10 with 4 listed gives 6.
     * It is static because it runs inside the this(...) call, before the instance exists.
     */
    private static int getMore(SearchSuggestions suggestions) {
        int end = suggestions.getSuggestions().size();
        return suggestions.getTotal() - end;
    }

    public String getSearchText() {
        return fSearchText;
    }

    public Iterable<SearchHighlight> getWords() {
        return fWords;
    }

    public int getMore() {
        return fMore;
    }

    /**
     * {@inheritDoc}
     * 
     * { more: 0, q: "", wordlist: [{},...] }
     *          
     */
    @Override
    protected JsonObject buildJsonEntity() {
        JsonObject jsonObj = new JsonObject();
        
        // Append attributes.
        jsonObj.addIntProperty("more", fMore);
        jsonObj.addStringProperty("q", fSearchText);

        // Add the suggestions!
        JsonArray jsonArray = new JsonArray();
        for (SearchHighlight suggestion : fWords) {
            JsonObject object = new JsonObject();
            // getOriginalText gives the whole word, while the highlight entity below carries the
            // same suggestion in highlighted form.
            object.addStringProperty("fullword", suggestion.getOriginalText());
            object.addJsonProperty("splitwordlist", new SearchHighlightJsonEntity(suggestion));
            
            jsonArray.addEntity(object);
        }
        jsonObj.addJsonProperty("wordlist", jsonArray);

        return jsonObj;
    }
}
