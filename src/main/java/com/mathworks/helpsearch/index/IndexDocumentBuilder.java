package com.mathworks.helpsearch.index;

import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.List;

/**
 * Builds the SearchIndex documents from a {@link
 * DocumentationDocument}.
 * 
 * @param <T> The field type of the search index.
 */
public interface IndexDocumentBuilder<T extends SearchField>
{
	/**
	 * Builds a list of {@link IndexDocument}s from the passed {@link
	 * DocumentationDocument}.
	 */
	List<IndexDocument<? extends T>> createIndexDocuments(final DocumentationDocument document);
}
