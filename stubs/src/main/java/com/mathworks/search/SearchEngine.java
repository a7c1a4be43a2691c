/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: searches indexes.
 */
package com.mathworks.search;

import java.io.IOException;

public interface SearchEngine {
    void openIndex() throws IOException;

    void closeIndex() throws IOException;

    /** Gives every hit, best first, to each collector, then tells them the hits are complete. */
    void search(SearchCriteria criteria, SearchResultCollector... collectors) throws SearchException;

    SearchSuggestions suggest(SearchField field, String prefix, int maxSuggestions) throws SearchException;

    AbstractHighlightProvider getHighlightProvider(SearchExpression expression, int maxLength) throws SearchException;
}
