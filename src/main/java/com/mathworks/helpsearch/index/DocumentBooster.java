/*
 * Supplies a whole-document boost factor and per-field boost factors for a documentation document.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.DocumentationSearchField;

import java.util.Map;

public interface DocumentBooster
{
    float getDocumentBoost(DocumentationDocument doc);
    Map<DocumentationSearchField, Float> getFieldBoosts(DocumentationDocument doc);
}
