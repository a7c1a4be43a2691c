/*
 * Combines several document boosters into one by multiplying their results. The document boost is
 * the product of every sub-booster's boost. Each field boost is the product of the values all
 * sub-boosters give for that field. Sub-boosters are fixed at construction and consulted in the
 * order given.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.DocumentationSearchField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

class CompositeDocumentBooster implements DocumentBooster {

    private final List<DocumentBooster> fSubBoosters = new ArrayList<DocumentBooster>();

    CompositeDocumentBooster(DocumentBooster... boosters) {
        fSubBoosters.addAll(Arrays.asList(boosters));
    }

    public float getDocumentBoost(DocumentationDocument doc) {
        float boost = 1.0f;
        for (DocumentBooster subBooster : fSubBoosters) {
            float fromBooster = subBooster.getDocumentBoost(doc);
            boost *= fromBooster;
        }
        
        // The product starts at 1.0, so with no sub-boosters the result is 1.0; the absolute value
        // keeps the result non-negative, e.g. boosts 2 and -0.5 give -1, returned as 1.
        return Math.abs(boost);
    }

    public Map<DocumentationSearchField, Float> getFieldBoosts(DocumentationDocument doc) {
        Map<DocumentationSearchField, Float> boosts = new EnumMap<DocumentationSearchField, Float>(DocumentationSearchField.class);
        for (DocumentBooster subBooster : fSubBoosters) {
            Map<DocumentationSearchField, Float> subBoosts = subBooster.getFieldBoosts(doc);
            for (Map.Entry<DocumentationSearchField, Float> subBoost : subBoosts.entrySet()) {
                DocumentationSearchField field = subBoost.getKey();
                float boostValue = subBoost.getValue();
                if (boosts.containsKey(field)) {
                    boosts.put(field, boosts.get(field) * boostValue);
                } else {
                    boosts.put(field, boostValue);
                }
            }
        }
        return Collections.unmodifiableMap(boosts);
    }
}
