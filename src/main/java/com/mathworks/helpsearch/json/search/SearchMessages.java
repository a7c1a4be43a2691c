/*
 * Supplies user-facing messages for error and no-results responses, including a parse error
 * message keyed by exception type, plus generic lookup by key with optional parameters.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.search.SearchStringParseException;

import java.util.Collection;

public interface SearchMessages {
    String getParseErrorMessage(SearchStringParseException.Type type, String searchString);
    String getGeneralErrorMessage();
    String getNoResultsMessage(String searchString);
    String getNoResultsSuggestionsHeader();
    Collection<String> getNoResultsSuggestions();
    String getMissingIndexMessage();

    String getMessage(String key);
    String getMessage(String key, Object... params);
}
