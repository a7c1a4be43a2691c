/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: marks the matches of a search in the text of a field.
 */
package com.mathworks.search;

import java.util.List;

public abstract class AbstractHighlightProvider {
    /** Highlights of the text, best first; none when nothing in it matched. */
    public abstract List<SearchHighlight> getHighlights(SearchField field, String text);
}
