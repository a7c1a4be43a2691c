package com.mathworks.helpsearch.index;

import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.Iterator;

/**
 * Produces lazy iteration over a set of {@link IndexDocument}s.
 */
public interface IndexDocumentIterator extends Iterator<IndexDocument<? extends SearchField>>
{
	/**
	 * Any setup to be performed before IndexDocuments are iterated over.
	 */
	void beforeIndex();
	/**
	 * Cleanup code after IndexDocuments are iterated over.
	 */
	void afterIndex();
}
