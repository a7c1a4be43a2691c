/*
 * Holds a ready-made suggestion group whose label key, type string, suggestions and count of
 * further results are all supplied by the caller rather than derived.
 */
package com.mathworks.helpsearch.suggestion;

import java.util.Collection;
import java.util.Iterator;

public class SimpleSuggestionGroup implements PageSuggestionGroup
{
    private final String fLabelKey;
    private final String fType;
    private final Collection<PageSuggestion> fSuggestions;
    /**
     * Taken as given, not computed from result counts as TypeSuggestionGroup does.
     */
    private final int fNumOthers;

    public SimpleSuggestionGroup(final String labelKey,
                                 final String type,
                                 final Collection<PageSuggestion> suggestions,
                                 final int numOthers)
    {
        fLabelKey = labelKey;
        fType = type;
        fSuggestions = suggestions;
        fNumOthers = numOthers;
    }

    public String getLabelKey()
    {
        return fLabelKey;
    }

    public String getType()
    {
        return fType;
    }

    public Iterator<PageSuggestion> getSuggestions()
    {
        // Iterates the caller's collection itself, so later changes made to it are visible here.
        return fSuggestions.iterator();
    }

    public int getNumOthers()
    {
        return fNumOthers;
    }
}
