/*
 * Builds the search index for one doc set. index() asks the indexer type for a document builder
 * and an indexer, wraps the config, doc set and DOM adapter in a lazy document iterator, and hands
 * both to a ProductIndexer that runs the indexing. The four fields are set once in the constructor
 * and reused on each call.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.IOException;

/**
 * Indexes documentation for a single {@link com.mathworks.helpsearch.product.DocSetItem}
 * using the given {@link IndexerType}.
 * 
 * @param <T> The field type of the search index.
 */
public class DocumentationIndexer<T extends SearchField>
{
	private final IndexerConfig fConfig;
	private final DocSetItem fDocSetItem;
	private final HtmlToDomAdapter fDomAdapter;
	private final IndexerType<T> fIndexerType;
	
	public DocumentationIndexer(final IndexerConfig config, final DocSetItem docSetItem,
			final HtmlToDomAdapter domAdapter, final IndexerType indexerType)
		throws IllegalArgumentException
	{
		fConfig = config; 
		fDocSetItem = docSetItem;
		fDomAdapter = domAdapter;
		fIndexerType = indexerType;
	}
	
	public void index() throws IOException
	{
		System.out.println("***** Indexing " + fDocSetItem.getDisplayName() + " *****");
		
		IndexDocumentBuilder<? extends SearchField> indexDocBuilder =
			fIndexerType.createIndexDocumentBuilder(fDocSetItem);
		
		Indexer indexer = fIndexerType.createIndexer(fDocSetItem, true);
		// The iterator gets the builder so it can turn each page it reads into index documents.
		IndexDocumentIterator docIterator =
			new DocSearchIndexDocumentIterator<>(fConfig, fDocSetItem, fDomAdapter, indexDocBuilder);
		
		ProductIndexer prodIndexer = new ProductIndexer(indexer, docIterator);
		prodIndexer.index();
	}
}
