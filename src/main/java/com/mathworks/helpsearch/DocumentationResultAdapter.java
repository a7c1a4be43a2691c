/*
 * Adapts raw SearchResults into DocumentationSearchResults, handing each one the documentation
 * set, highlight provider and stemming flag fixed at construction.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.AbstractHighlightProvider;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;

public class DocumentationResultAdapter implements SearchResultAdapter<DocumentationSearchResult> {

    private final AbstractHighlightProvider fHighlightProvider;
    private final DocumentationSet fDocumentationSet;
    private final boolean fIsStemmingEnabled;

    public DocumentationResultAdapter(AbstractHighlightProvider highlightProvider, DocumentationSet documentationSet, boolean isStemmingEnabled) {
        fHighlightProvider = highlightProvider;
        fDocumentationSet = documentationSet;
        fIsStemmingEnabled = isStemmingEnabled;
    }
    
    /**
     * Builds a new wrapper on every call; nothing is cached here.
     */
    public DocumentationSearchResult adaptResult(SearchResult result) {
        return new DocumentationSearchResult(result, fDocumentationSet, fHighlightProvider, fIsStemmingEnabled);
    }

}
