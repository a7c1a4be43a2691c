package com.mathworks.helpsearch;

import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchIndexException;
import com.mathworks.search.SearchResults;

import java.util.List;

/**
 * Interface for a doc searcher that can display facets for a search 
 */
public interface DocSearcher {

    /**
     * Do the actual search
     * @throws SearchException 
     * @throws SearchIndexException 
     */
    public void doSearch() throws SearchException, SearchIndexException;

    /**
     * Perform any clean ups this searcher may need to do 
     * when the client is done getting results.
     * @throws SearchException 
     */
    public void cleanup() throws SearchException;

    /**
     * Gets a browseable set of search results of the given page size
     * @param page The page
     * @param pageSize The page size
     * @return The page of results
     * @throws SearchException 
     */
    public SearchResults<DocumentationSearchResult> getSearchResults(int page, int pageSize) throws SearchException;

    /**
     * Gets the facet results for the searcher
     * 
     * @return The facet results
     */
    public List<DocFacetResults> getFacetResults();

    /**
     * Adds a filter to be included in the search in addition to the initial filtering.
     * @param filter The filter
     */
    public void addProductFilter(ProductFilter filter);
    
    /**
     * @return The search engine used to perform this search.
     */
    public SearchEngine getSearchEngine();
}
