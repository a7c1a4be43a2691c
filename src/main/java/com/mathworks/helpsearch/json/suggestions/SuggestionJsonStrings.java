/*
 * Supplies the environment-specific text for suggestion JSON: each page's path and each
 * information type's header.
 */
package com.mathworks.helpsearch.json.suggestions;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.suggestion.PageSuggestion;

public interface SuggestionJsonStrings
{
    String getPageSuggestionPath(PageSuggestion suggestion);

    String getInformationTypeHeader(InformationType type);
}
