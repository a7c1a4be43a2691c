/*
 * Supplies relative document paths to index, and more paths after each processed document.
 */
package com.mathworks.helpsearch.index;

import java.util.Collection;

public interface DocTraversalStrategy
{
    Collection<String> updateAfterDocument(DocumentationDocument lastDocument, boolean indexed);
    Collection<String> getPendingDocuments();
}
