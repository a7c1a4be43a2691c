package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Full suggestion JSON. This group contains all suggestions retrieved from a user-submitted 
 * search string
 * 
 */
public class FullSuggestionJsonEntity extends AbstractFullSuggestionJsonEntity
{
    private final SearchSuggestions fWordSuggestions;
    /**
     * LinkedHashMap keeps the iteration order of the map passed in, so page groups appear in the
     * JSON in that order.
     */
    private final Map<InformationType, SearchResults<PageSuggestion>> fPageSuggestions = new LinkedHashMap<>();
    private final SummaryTrimmer fTrimmer;


    /**
     * Constructor.
     * 
     * @param pageSuggestions A collection of suggestions, organized by {@code InformationType}.
     * @param wordSuggestions Word suggestions.
     * @param searchText The user-submitted search text.
     * @param strings The strings used to build the object, encapsulated in an object adaptable
     * to different environments.
     * @param numChars The maximum number of characters for a title and its summary.
     */
    public FullSuggestionJsonEntity(Map<InformationType, SearchResults<PageSuggestion>> pageSuggestions,
                                    SearchSuggestions wordSuggestions, String searchText,
                                    SuggestionJsonStrings strings, int numChars) {
        super(searchText, strings, numChars);
        
        // The map is copied, so later changes to the caller's map don't alter this entity; the
        // SearchResults values themselves are shared.
        fPageSuggestions.putAll(pageSuggestions);
        fWordSuggestions = wordSuggestions;
        // One trimmer serves every group because all groups use the same character limit.
        fTrimmer = new SummaryTrimmer(getNumChars());
    }

    @Override
    protected JsonArray getPageSuggestionsObject() {
        JsonArray pageSuggestions = new JsonArray();

        for (Map.Entry<InformationType, SearchResults<PageSuggestion>> entry : fPageSuggestions.entrySet()) {
            // Types with no results at all are left out of the array rather than emitted as empty
            // groups.
            if (entry.getValue().getFullResultCount() > 0) {
                InformationType type = entry.getKey();
                SearchResults<PageSuggestion> suggestions = fPageSuggestions.get(type);
                PageSuggestionGroupJsonEntity group =
                    PageSuggestionGroupJsonEntity.typeSuggestions(suggestions, type, getSearchText(),
                                                                  getSuggestionJsonStrings(),
                                                                  fTrimmer);
                pageSuggestions.addEntity(group);
            }
        }
        
        return pageSuggestions;
    }

    @Override
    protected JsonEntity getWordSuggestionObject() {
        // With a total of zero the empty words object is returned instead, so "words" is always
        // present.
        if (fWordSuggestions.getTotal() > 0) {
            JsonEntity wordsObj = new WordSuggestionGroupJsonEntity(getSearchText(), fWordSuggestions);
            return wordsObj;
        }
        else {
            return buildEmptyWordSuggestions();
        }
    }

    /**
     * Read-only view backed by the internal copy, not by the caller's original map.
     */
    public Map<InformationType, SearchResults<PageSuggestion>> getPageSuggestions() {
        return Collections.unmodifiableMap(fPageSuggestions);
    }

    public SearchSuggestions getWordSuggestions() {
        return fWordSuggestions;
    }
}
