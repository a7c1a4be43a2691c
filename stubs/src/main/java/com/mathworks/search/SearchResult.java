/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: one hit: the stored fields of a document and its score.
 */
package com.mathworks.search;

import java.util.Map;

public class SearchResult {
    private final Map<String, String> fFields;
    private final float fScore;

    public SearchResult(Map<String, String> fields, float score) {
        fFields = fields;
        fScore = score;
    }

    /** Null when the document has no such stored field. */
    public String getFieldValue(String fieldName) {
        return fFields.get(fieldName);
    }

    public float getScore() {
        return fScore;
    }
}
