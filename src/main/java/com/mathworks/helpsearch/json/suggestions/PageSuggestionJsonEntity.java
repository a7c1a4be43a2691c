/*
 * Serializes one page suggestion as a JSON object. The title and summary are highlight entities,
 * joined by product names, the page id, a path from the environment strings and the group's type
 * string. The trimmer shortens the summary so that title and summary fit the character limit, and
 * highlighting is applied to that trimmed text.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.util.SearchHighlightJsonEntity;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.search.SearchHighlight;

/**
 * Represents a page suggestion JSON entity.
 * 
 */
public class PageSuggestionJsonEntity extends JsonEntityBuilder
{
    private final PageSuggestion fSuggestion;
    private final String fTypeStr;
    private final SummaryTrimmer fTrimmer;
    private final SuggestionJsonStrings fStrings;
    

    PageSuggestionJsonEntity(PageSuggestion suggestion, String typeStr, 
                             SummaryTrimmer trimmer, SuggestionJsonStrings strings) {
        fSuggestion = suggestion;
        fTypeStr = typeStr;
        fTrimmer = trimmer;
        fStrings = strings;
    }

    @Override
    protected JsonObject buildJsonEntity() {
        JsonObject jsonObj = new JsonObject();
        // The raw title is used both for highlighting and as the length the trimmer subtracts from
        // the limit.
        String title = fSuggestion.getTitle();
        
        // Append attributes.
        SearchHighlight highlightedTitle =
            fSuggestion.highlightText(DocumentationSearchField.TITLE_STEMMING, title);
        jsonObj.addJsonProperty("title", new SearchHighlightJsonEntity(highlightedTitle));
        
        // Trimming must come before highlightText, because the highlight is computed on exactly
        // the string it receives. With a limit of 60 and a 20-character title, the summary gets at
        // most 40 characters, ellipsis included.
        String summary = fTrimmer.trimSummary(title, fSuggestion.getSummary());
        SearchHighlight highlightedSummary =
            fSuggestion.highlightText(DocumentationSearchField.SUMMARY_STEMMING, summary);
        jsonObj.addJsonProperty("summary", new SearchHighlightJsonEntity(highlightedSummary));
        jsonObj.addStringProperty("product", fSuggestion.getDocSetItem().getDisplayName());
        jsonObj.addStringProperty("shortName", fSuggestion.getDocSetItem().getShortName());
        jsonObj.addStringProperty("pageId", fSuggestion.getPageId());
        jsonObj.addStringProperty("path", fStrings.getPageSuggestionPath(fSuggestion));
        jsonObj.addStringProperty("type", fTypeStr);

        return jsonObj;
    }
    
    PageSuggestion getSuggestion() {
        return fSuggestion;
    }
    
    String getTypeString() {
        return fTypeStr;
    }
}
