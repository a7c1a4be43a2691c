/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a document to be indexed: one value per field, in the order
 * added, a boost for the whole document and boosts for single fields.
 */
package com.mathworks.search;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexDocument<T extends SearchField> {
    private final Map<T, String> fValues = new LinkedHashMap<T, String>();
    private final Map<T, Float> fFieldBoosts = new HashMap<T, Float>();
    private float fBoost = 1;

    /** A null value leaves the field out. */
    public void addFieldValue(T field, String value) {
        if (value != null) {
            fValues.put(field, value);
        }
    }

    public Map<T, String> getIndexValues() {
        return Collections.unmodifiableMap(fValues);
    }

    public void setBoost(float boost) {
        fBoost = boost;
    }

    public float getBoost() {
        return fBoost;
    }

    public void setFieldBoosts(Map<T, Float> boosts) {
        fFieldBoosts.clear();
        fFieldBoosts.putAll(boosts);
    }

    /** 1 for a field without a boost of its own. */
    public float getFieldBoost(T field) {
        final Float boost = fFieldBoosts.get(field);
        return boost == null ? 1 : boost;
    }
}
