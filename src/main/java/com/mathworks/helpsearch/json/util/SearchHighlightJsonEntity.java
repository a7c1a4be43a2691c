/*
 * Turns a search highlight into a JSON array of strings that alternates between plain and
 * highlighted text. Entries at even indices are plain text and entries at odd indices are
 * highlighted spans, so n extents always give 2n+1 strings.
 */
package com.mathworks.helpsearch.json.util;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.search.SearchHighlight;

/**
 * Class that converts a {@link SearchHighlight} into a {@link JsonEntity}.
 */
public class SearchHighlightJsonEntity extends JsonEntityBuilder {
    private final SearchHighlight fHighlight;

    public SearchHighlightJsonEntity(SearchHighlight highlight) {
        fHighlight = highlight;
    }

    @Override
    protected JsonEntity buildJsonEntity() {
        JsonArray array = new JsonArray();
        String text = fHighlight.getHighlightText();
        int index = 0;
        // Extents must be ascending and non-overlapping, or substring throws. Example: for
        // "abcdef" with one extent [1,3), the loop adds "a" and "bc", and the tail adds "def".
        for (SearchHighlight.Extent extent : fHighlight.getExtents()) {
            array.addString(text.substring(index, extent.getStart()));
            array.addString(text.substring(extent.getStart(), extent.getEnd()));
            index = extent.getEnd();
        }
        // Adds the trailing plain text even when it is empty, which keeps the odd length when the
        // last extent reaches the end of the text.
        array.addString(text.substring(index));
        return array;
    }
}
