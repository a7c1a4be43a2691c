/*
 * Runs one documentation search on a SearchEngine. The constructor combines the query text and the
 * expression of each selected facet into a base expression and picks a highlighter for it.
 * doSearch opens the index on its first call, then runs the criteria through a FilterCollector
 * that applies DisplayTitleSearchResultFilter before feeding the list collector and each facet
 * helper's collector. Afterwards getSearchResults reads pages from the list collector and
 * getFacetResults reads the facet helpers, so doSearch must come first. A product filter and a
 * result limit set before doSearch alter the criteria, and cleanup closes the index.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.helpsearch.facets.FacetHelperBuilder;
import com.mathworks.helpsearch.facets.FacetSearchHelper;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.search.AbstractHighlightProvider;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.FilterCollector;
import com.mathworks.search.LegacyHighlightProvider;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchIndexException;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.search.SearchStringParser;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SearchEngineDocSearcher implements DocSearcher {
    
    private static final int MAX_HIGHLIGHT_LENGTH = 250;
    
    /**
     * Set only by doSearch after a successful open; cleanup does not reset it, so a later doSearch
     * will not reopen a closed index.
     */
    private boolean fOpened = false;
    
    private final SearchEngine fEngine;
    private final SearchExpression fBaseExpression;
    private final List<FacetSearchHelper<? extends Facetable>> fFacetHelpers;
    private final DocumentationResultAdapter fResultAdapter;
    /**
     * True exactly when there is no query expression, which happens only for blank query text with
     * at least one facet selected; there is then no relevance to rank by, so hits are ordered by
     * display title.
     */
    private final boolean fSortAlphabetically;
    /**
     * -1 means no limit; only a positive value is passed to the criteria.
     */
    private int fMaxResults = -1;
    private SearchExpressionFilter fProductFilter = null;
    
    /**
     * Replaced by each doSearch, so results from an earlier search are not mixed in; null until
     * the first doSearch.
     */
    private ListSearchResultCollector<DocumentationSearchResult> fListCollector;
    
    public SearchEngineDocSearcher(
            DocumentationSet docSet,
            SearchEngine engine,
            DocumentationQuery query) throws SearchStringParseException {
        this(docSet, engine, query, FacetHelperBuilder.buildFacetHelpers(docSet, query, engine));
        
    }
    
    SearchEngineDocSearcher(
            DocumentationSet docSet,
            SearchEngine engine,
            DocumentationQuery query,
            List<FacetSearchHelper<? extends Facetable>> facetHelpers)
                    throws SearchStringParseException {
        fEngine = engine;
        fFacetHelpers = facetHelpers;
        
        final List<SearchExpression> facetExprs = getFacetExpressions(facetHelpers);
        // A null query is treated as empty text.
        final String queryWithoutFacets = query == null ? "" : query.getSearchText();
        
        // For blank text, whether facets are selected decides between no query expression and
        // parsing the blank text.
        final SearchExpression queryExpression = buildQueryExpression(
                queryWithoutFacets, !facetExprs.isEmpty());
        fSortAlphabetically = queryExpression == null;
        
        fBaseExpression = buildBaseExpression( facetExprs, queryExpression);
        
        AbstractHighlightProvider highlighter = null;
        // The engine may throw SearchException, in which case the LegacyHighlightProvider is used;
        // either may receive a null query expression when only facets were selected.
        try {
            highlighter = engine.getHighlightProvider(queryExpression, MAX_HIGHLIGHT_LENGTH);
        }
        catch (SearchException ex) {
            highlighter = new LegacyHighlightProvider(queryExpression, MAX_HIGHLIGHT_LENGTH);
        }
        
        // The stemming flag is taken from the full base expression, facets included.
        fResultAdapter = new DocumentationResultAdapter(
                highlighter, docSet, fBaseExpression.isStemmingEnabled());
    }
    
    @Override
    public void addProductFilter(ProductFilter filter) {
        addSearchExpressionFilter(filter.getSearchExpressionFilter(DocumentationSearchField.PRODUCT));
    }
    
    /**
     * Only one filter is kept; a second call replaces the first.
     */
    void addSearchExpressionFilter(SearchExpressionFilter filter) {
        fProductFilter = filter;
    }
    
    @Override
    public void doSearch() throws SearchException, SearchIndexException {
        if (!fOpened) {
            openIndex();
            fOpened = true;
        }
        
        final List<SearchResultCollector> collectors = new LinkedList<SearchResultCollector>();
        
        // A fresh list collector per search, created before the facet collectors so it is first in
        // the array.
        fListCollector = createListCollector();
        collectors.add(fListCollector);
        collectors.addAll(getFacetCollectors());
        
        SearchResultCollector[] collectorsArray =
                collectors.toArray(new SearchResultCollector[collectors.size()]);
        // Wrapping every collector in one filter means list results and facet counts all see the
        // same filtered hits.
        FilterCollector filterCollector = new FilterCollector(
                new DisplayTitleSearchResultFilter(), collectorsArray);
        
        // Only the wrapping collector is passed; it forwards to the others.
        fEngine.search(getSearchCriteria(), new SearchResultCollector[] {filterCollector});
        
    }
    
    private ListSearchResultCollector<DocumentationSearchResult> createListCollector() {
        if (fSortAlphabetically) {
            return ListSearchResultCollector.createCollector(
                    fResultAdapter,
                    new SortByTitleComparator());
        }
        return ListSearchResultCollector.createCollector(fResultAdapter);
    }
    /**
     * Ignores case, e.g. "axes" sorts before "Bar"; a result without a display title makes compare
     * throw NullPointerException.
     */
    private class SortByTitleComparator implements Comparator<SearchResult> {
        @Override
        public int compare(SearchResult result1, SearchResult result2) {
            final String title1 = result1.getFieldValue(DocumentationSearchField.TITLE_DISPLAY.getFieldName());
            final String title2 = result2.getFieldValue(DocumentationSearchField.TITLE_DISPLAY.getFieldName());
            return title1.compareToIgnoreCase(title2);
        }
    };
    
    private void openIndex() throws SearchIndexException {
        try {
            fEngine.openIndex();
        } catch (IOException ioe) {
            // IOException is rewrapped as SearchIndexException so callers see an exception from
            // the search API.
            throw new SearchIndexException(ioe);
        }
    }
    
    @Override
    public void cleanup() throws SearchException {
        try {
            fEngine.closeIndex();
        } catch (IOException ioe) {
            throw new SearchException(ioe);
        }
    }
    
    private List<SearchResultCollector> getFacetCollectors() {
        final List<SearchResultCollector> collectors = new LinkedList<SearchResultCollector>();
        
        for (FacetSearchHelper facetHelper : fFacetHelpers) {
            final SearchResultCollector collector = facetHelper.getCollector();
            // Helpers without a collector add nothing to the search.
            if (collector != null) {
                collectors.add(collector);
            }
        }
        return collectors;
    }
    
    @Override
    public SearchResults<DocumentationSearchResult> getSearchResults(int start, int num) throws SearchException {
                // Throws NullPointerException if doSearch has not run yet.
                return fListCollector.getResults( start, num );
    }
    
    @Override
    public List<DocFacetResults> getFacetResults() {
        final List<DocFacetResults> resultsList = new LinkedList<DocFacetResults>();
        
        for (FacetSearchHelper<? extends Facetable> helper : fFacetHelpers) {
            final DocFacetResults results = helper.getResults();
            // Helpers that return no results are skipped.
            if (results != null) {
                resultsList.add(results);
            }
        }
        
        // Facet groups are ordered by DocFacetResults' own ordering, not by helper order.
        Collections.sort(resultsList);
        
        return resultsList;
    }
    
    @Override
    public SearchEngine getSearchEngine() {
        return fEngine;
    }
    
    public void setMaxResults( int maxResults) {
        fMaxResults = maxResults;
    }
    
    public SearchCriteria getSearchCriteria() {
        SearchExpression expr = fBaseExpression;
        
        // The product filter is added only when no product facet is selected, so an explicit
        // product choice is not narrowed further by the default filter.
        if (fProductFilter != null && !isProductFacetApplied()) {
            expr = fProductFilter.addFilterToExpression(expr);
        }
        
        SearchCriteria criteria = new SearchCriteria(expr);
        
        if (fMaxResults > 0) {
            criteria.setMaxResults(fMaxResults);
        }
        
        return criteria;
    }
    
    private static SearchExpression buildBaseExpression(List<SearchExpression> facetExprs,
            SearchExpression queryExpression) throws SearchStringParseException {
        
        // Copied so the caller's facet list is not changed; the query goes first. The list is
        // never empty: the query expression is null only when facets are selected, so at least one
        // facet expression exists then.
        List<SearchExpression> exprs = new LinkedList<SearchExpression>(facetExprs);
        
        if (queryExpression != null) {
            exprs.add(0, queryExpression);
        }
        
        // A lone expression is used as is, e.g. query "plot" with no facets; query "plot" with one
        // facet gives a compound of the two.
        if (exprs.size() == 1) {
            return exprs.get(0);
        } else {
            return new CompoundSearchExpression(exprs);
        }
    }
    
    private static List<SearchExpression> getFacetExpressions(
            Collection<FacetSearchHelper<? extends Facetable>> facetHelpers) {
        
        List<SearchExpression> exprs = new LinkedList<SearchExpression>();
        
        for (FacetSearchHelper facetHelper : facetHelpers) {
            SearchExpression facetExpr = facetHelper.getExpression();
            if (facetExpr != null) {
                exprs.add(facetExpr);
            }
        }
        
        return exprs;
    }
    
    private SearchExpression buildQueryExpression(String query, boolean facetsSelected)
            throws SearchStringParseException {
        
        // Returning null here makes the search a pure facet listing and switches on title sorting.
        if (query.trim().length() == 0 && facetsSelected) {
            return null;
        }
        
        final String trimmedQuery = query.trim();
        
        SearchExpression queryExpr = SearchStringParser.buildExpression(trimmedQuery);
        
        if (isSimpleMultiWordQuery(trimmedQuery)) {
            queryExpr = buildHybridExactPhraseExpression(queryExpr, trimmedQuery);
        }
        
        // Set on the whole expression, including the compound from the hybrid step, so the query
        // must match.
        queryExpr.setBooleanOperator( BooleanSearchOperator.MUST_OCCUR );
        return queryExpr;
    }
    
    // two or more words made only of word characters and whitespace
    private static boolean isSimpleMultiWordQuery(String query) {
        // E.g. "plot line" and "fft two d" match, while "plot", "plot-line x" and "a " do not.
        return query.matches("^\\w+\\s[\\w\\s]*\\w$");
    }
    
    /**
     * The parsed query and the exact phrase restricted to the search title are both optional
     * inside the compound, so a page can match through either; the caller then makes the compound
     * as a whole required.
     */
    private static SearchExpression buildHybridExactPhraseExpression(SearchExpression expr, String query) {
        expr.setBooleanOperator( BooleanSearchOperator.SHOULD_OCCUR );

        final SearchExpression exactInTitle = new ExactPhraseSearchExpression(query, BooleanSearchOperator.SHOULD_OCCUR);
        exactInTitle.addSearchField( DocumentationSearchField.TITLE_SEARCH );
        
        return new CompoundSearchExpression(new SearchExpression[] {expr, exactInTitle});
    }
    
    /**
     * A product facet counts as applied only when its helper has a non-null expression, i.e. a
     * product is actually selected.
     */
    private boolean isProductFacetApplied() {
        for (FacetSearchHelper<? extends Facetable> facetHelper : fFacetHelpers) {
            if (facetHelper.getFacet() == DocFacet.PRODUCT &&
                    facetHelper.getExpression() != null) {
                return true;
            }
        }
        return false;
    }
    
}
