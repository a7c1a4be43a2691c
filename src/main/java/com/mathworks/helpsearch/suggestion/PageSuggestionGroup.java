package com.mathworks.helpsearch.suggestion;

import java.util.Iterator;

/**
 * This is a simple collection of suggestions for a given type
 */
public interface PageSuggestionGroup
{
    String getLabelKey();

    String getType();

    Iterator<PageSuggestion> getSuggestions();

    /**
     * Number of matches left out of the suggestions returned by getSuggestions.
     */
    int getNumOthers();
}
