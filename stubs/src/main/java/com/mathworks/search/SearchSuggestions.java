/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the words an index holds that begin with a prefix, each with
 * the prefix marked, and how many were found.
 */
package com.mathworks.search;

import java.util.Collections;
import java.util.List;

public class SearchSuggestions {
    private final List<SearchHighlight> fSuggestions;
    private final int fTotal;

    public SearchSuggestions(List<SearchHighlight> suggestions, int total) {
        fSuggestions = Collections.unmodifiableList(suggestions);
        fTotal = total;
    }

    public List<SearchHighlight> getSuggestions() {
        return fSuggestions;
    }

    public int getTotal() {
        return fTotal;
    }
}
