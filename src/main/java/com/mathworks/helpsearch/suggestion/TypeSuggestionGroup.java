/*
 * Presents one information type's paged SearchResults as a suggestion group, taking the label key
 * and type string from the InformationType.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.search.SearchResults;

import java.util.Iterator;

public class TypeSuggestionGroup implements PageSuggestionGroup
{
    private final InformationType fType;
    private final SearchResults<PageSuggestion> fSuggestions;

    public TypeSuggestionGroup(final InformationType type,
                               final SearchResults<PageSuggestion> suggestions)
    {
        fType = type;
        fSuggestions = suggestions;
    }

    public String getLabelKey()
    {
        return fType.getLabelKey();
    }

    public String getType()
    {
        // The index string, the same value SearchEngineSuggestionProvider matches against
        // RESULT_TYPE.
        return fType.getIndexString();
    }

    @Override
    public Iterator<PageSuggestion> getSuggestions()
    {
        return fSuggestions.iterator();
    }

    @Override
    public int getNumOthers()
    {
        // Counts the matches not shown: 42 in total with 5 included gives 37 others.
        return fSuggestions.getFullResultCount() - fSuggestions.getNumIncluded();
    }
}
