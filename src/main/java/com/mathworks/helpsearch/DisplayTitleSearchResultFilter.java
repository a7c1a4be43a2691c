package com.mathworks.helpsearch;

import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultFilter;

/**
 * Filter that accepts pages only if they are to be displayed as listed results.
 */
public class DisplayTitleSearchResultFilter implements SearchResultFilter {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(SearchResult result) {
        // Only the presence of the field matters, so an empty value is still accepted.
        return result.getFieldValue(DocumentationSearchField.TITLE_DISPLAY.getFieldName()) != null;
    }
}
