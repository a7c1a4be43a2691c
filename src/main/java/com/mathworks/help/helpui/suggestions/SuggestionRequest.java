/*
 * Implementations do their search when the script is asked for, and may then fail with
 * SearchException.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.search.SearchException;

/**
 * A request for suggestions, answered with the script that shows them in the page.
 */
public interface SuggestionRequest {
    String getJavaScriptCallback() throws SearchException;
}
