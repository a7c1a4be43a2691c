/*
 * Turns one group of page suggestions into a JSON object with a header, a type string, a count of
 * further matches, the query and an array of per-page entries. Instances come only from three
 * static factories. symbolSuggestions and moreSuggestions create their own trimmer and report zero
 * more. typeSuggestions reuses a caller's trimmer and derives the more count from the search
 * results. buildJsonEntity then hands each suggestion, with the shared type string, trimmer and
 * strings, to a PageSuggestionJsonEntity.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.search.SearchResults;

/**
 * Given a group of page suggestions, retrieve a collection of strings which
 * describe the group.
 * 
 */
public class PageSuggestionGroupJsonEntity extends JsonEntityBuilder
{
    /**
     * May be shared with other groups, since typeSuggestions receives it from the caller rather
     * than creating one.
     */
    private final SummaryTrimmer fTrimmer;
    private final String fSearchText;
    private final String fHeader;    
    private final String fTypeStr;
    private final Iterable<PageSuggestion> fSuggestions;
    /**
     * Matches not listed in this group; it is 0 from symbolSuggestions and moreSuggestions.
     */
    private final int fMore;
    private final SuggestionJsonStrings fStrings;


    private PageSuggestionGroupJsonEntity(Iterable<PageSuggestion> suggestions, String header,
                                          String typeStr, String searchText, 
                                          SummaryTrimmer trimmer, int more, 
                                          SuggestionJsonStrings strings) {
        fSearchText = searchText;
        fTrimmer = trimmer;
        fHeader = header;
        fTypeStr = typeStr;
        fSuggestions = suggestions;
        fMore = more;
        fStrings = strings;
    }
    
    public static PageSuggestionGroupJsonEntity symbolSuggestions(Iterable<PageSuggestion> suggestions,
                                                                  String header, String typeStr,
                                                                  String searchText, int numChars,
                                                                  SuggestionJsonStrings strings) {
        return new PageSuggestionGroupJsonEntity(suggestions, header, typeStr,
                                                 searchText, new SummaryTrimmer(numChars), 0, strings);
    }
    
    public static PageSuggestionGroupJsonEntity typeSuggestions(SearchResults<PageSuggestion> suggestions,
                                                                InformationType type,
                                                                String searchText,
                                                                SuggestionJsonStrings strings,
                                                                SummaryTrimmer trimmer) {
        // For example, 5 included out of a full count of 12 gives more = 7, the number of matches
        // the client does not see in this group.
        int end = suggestions.getNumIncluded();
        int more = suggestions.getFullResultCount() - end;
        // The header text comes from the environment-specific strings. The type string is the
        // information type's facet id, which also labels every page entry in the group.
        String header = strings.getInformationTypeHeader(type);
        String typeStr = type.getFacetId();
        return new PageSuggestionGroupJsonEntity(suggestions, header, typeStr, searchText, trimmer, more, strings);
    }
    
    public static PageSuggestionGroupJsonEntity moreSuggestions(Iterable<PageSuggestion> suggestions,
                                                                InformationType type,
                                                                String searchText,
                                                                SuggestionJsonStrings strings, int numChars) {
        String header = strings.getInformationTypeHeader(type);
        String typeStr = type.getFacetId();
        return new PageSuggestionGroupJsonEntity(suggestions, header, typeStr, searchText,
                                                 new SummaryTrimmer(numChars), 0, strings);
    }

    public String getSearchText() {
        return fSearchText;
    }

    public Iterable<PageSuggestion> getSuggestions() {
        return fSuggestions;
    }

    public int getMore() {
        return fMore;
    }

    @Override
    protected JsonObject buildJsonEntity() {
        JsonObject jsonObj = new JsonObject();
    
        // Append attributes.
        jsonObj.addStringProperty("header", fHeader);
        jsonObj.addStringProperty("type", fTypeStr);
        jsonObj.addIntProperty("more", fMore);
        jsonObj.addStringProperty("q", fSearchText);
    
        // Add the suggestions!
        JsonArray suggArray = new JsonArray();
        // Each entry gets this group's type string and trimmer, so every page in the group is
        // labeled and trimmed the same way.
        for (PageSuggestion suggestion : fSuggestions) {
            suggArray.addEntity(new PageSuggestionJsonEntity(suggestion, fTypeStr, fTrimmer, fStrings));
        }
        jsonObj.addJsonProperty("suggestions", suggArray);
        
        return jsonObj;
    }

 
}
