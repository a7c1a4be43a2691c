package com.mathworks.helpsearch.csh;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

/**
 * Defines the search fields for the CSH index.
 */
public enum CshSearchField implements SearchField<CshSearchField> {
    /**
     * Only CSH_PRODUCT and CSH_TARGET are stored, and they are the two fields that results read
     * back.
     */
    CSH_PRODUCT("csh_product", true, true), //The doc set item the entry belongs to
    /**
     * Stored but not indexed: it is returned with hits but never searched on.
     */
    CSH_TARGET("csh_target", false, true), //The path to the mapped item

    // Fields for standard CSH lookup
    MAP_KEY("csh_key", true, false), //The map key
    /**
     * Holds the map file path relative to the help location, with '/' separators.
     */
    MAP_FILE_PATH("csh_mapfile", true, false), //The path to the map file containing the key

    // Fields for Global Topic lookup
    TOPIC_MAP_KEY("topic_map_key", true, false);

    private final String fFieldName;
    private final boolean fIndexed;
    private final boolean fStored;

    CshSearchField(String fieldName, boolean indexed, boolean stored) {
        fFieldName = fieldName;
        fIndexed = indexed;
        fStored = stored;
    }

    public String getFieldName() {
        return fFieldName;
    }

    public boolean isIndexed() {
        return fIndexed;
    }

    public boolean isStored() {
        return fStored;
    }

    /**
     * All fields are unanalyzed, unstemmed and equally weighted, and each one is required when
     * used in a query.
     */
    public boolean isAnalyzed() {
        return false;
    }

    public boolean isStemmed() {
        return false;
    }

    public SearchField getUnStemmedField() {
        return this;
    }

    public float getWeight() {
        return 1.0f;
    }

    public BooleanSearchOperator getBooleanOperator() {
        return BooleanSearchOperator.MUST_OCCUR;
    }

    public CshSearchField getSearchField() {
        return this;
    }
}
