package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchHighlight;

/**
 * Interface for displaying results in the result box.
 */
public interface DisplayableResult {
    /**
     * @return The title of the result
     */
    public String getTitle();
    
    /**
     * @return The summary of the result
     */
    public String getSummary();
    
    /**
     * @return The path to pass back to the browser
     */
    public String getPath();
    
    /**
     * @return The details about the module this document is a part of.
     */
    public DocSetItem getDocSetItem();

    /**
     * @param field Field to highlight
     * @param text Text to highlight with
     * @return An object describing the text to highlighted in a given field
     */
    public SearchHighlight highlightText(SearchField field, String text);
}
