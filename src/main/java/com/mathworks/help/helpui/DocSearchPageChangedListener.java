/*
 * Fills a local search results page after it loads by running a search and pushing the outcome
 * into the page as JavaScript calls. When the base listener reports a search page, one thread
 * sends the page's language strings. Another thread reads the query from the page URL, searches
 * the configured documentation set, and sends result JSON, a no-results message or an error. The
 * engine is built from the config's search settings, with stemming chosen at construction, and the
 * config's product filter is applied when there is one.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.search.LocalDocSearchPage;
import com.mathworks.help.helpui.search.ProductSearchJsonStrings;
import com.mathworks.help.helpui.search.ProductSearchMessages;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.SearchEngineDocSearcher;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.helpsearch.json.search.FacetDataJsonEntity;
import com.mathworks.helpsearch.json.search.FacetLabelJsonEntity;
import com.mathworks.helpsearch.json.search.NoResultsJsonEntity;
import com.mathworks.helpsearch.json.search.PageDataJsonEntity;
import com.mathworks.helpsearch.json.search.SearchErrorJsonEntity;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.helpsearch.json.search.SearchJsonStrings;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.helpsearch.json.search.SearchResultListJsonEntity;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchIndexException;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchStringParseException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DocSearchPageChangedListener extends AbstractDocSearchPageChangedListener {

    /**
     * Results per page, also used by getStartPosition to compute page offsets.
     */
    private static final int NUM_SEARCH_RESULTS = 10;
    /**
     * Passed to setMaxResults, so the searcher gets no practical cap on the total result count.
     */
    private static final int MAX_RESULTS = Integer.MAX_VALUE;

    private final HtmlComponent fHtmlComponent;
    private final SearchMessages fSearchMessages = new ProductSearchMessages();
    private final SearchJsonStrings fStrings;
    /**
     * Selects the stemming engine in getSearcher; the two-argument constructor sets it to false.
     */
    private boolean fUseStemmingSearch;

    public DocSearchPageChangedListener(final HtmlComponent htmlComponent, DocConfig<FileUrl> docConfig) {
        this(htmlComponent, docConfig, false);
    }

    public DocSearchPageChangedListener(final HtmlComponent htmlComponent, final DocConfig<FileUrl> docConfig, boolean useStemmingSearch) {
        super(docConfig);

        fHtmlComponent = htmlComponent;
        fStrings = new ProductSearchJsonStrings(docConfig.getDocRoot());
        fUseStemmingSearch = useStemmingSearch;
    }

    @Override
    protected void handleSearchPage(final FileUrl searchPageUrl) {
        // Load some static content into the page.
        final Runnable scriptRunnable = new Runnable() {
            @Override
            public void run() {
                final String docLangDirectory = getDocConfig().getDocumentationSet().getLanguage().getDirectory();
                fHtmlComponent.executeScript(String.format("populateStrings(\"%s\")", docLangDirectory));
            }
        };
        // The strings script and the search run on separate threads with no ordering between them,
        // so the populateStrings call and the search calls can reach the page in either order.
        new Thread(scriptRunnable).start();

        // Populate the search result data
        final Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                doSearch(searchPageUrl);
            }
        };
        new Thread(searchRunnable).start();
    }

    @Override
    protected void handleOtherPage(Url url) {
        // Do nothing
    }

    private void doSearch(final FileUrl searchPageUrl) {
        // The query and the page number both come from the search page URL itself.
        final LocalDocSearchPage searchPage = LocalDocSearchPage.fromSearchResultsPage(searchPageUrl);
        final DocumentationQuery query = searchPage.getQuery();
        final String originalString = query.getSearchText();
        SearchEngineDocSearcher searcher = null;

        try {
            // Checked first so that an empty request fails as a parse error before any search
            // engine is built.
            validateSearchText(query);

            searcher = getSearcher(query);
            searcher.doSearch();
            // Fetches one page of results: for page 3 the start position is 20, and at most 10
            // results come back.
            final SearchResults results = searcher.getSearchResults(getStartPosition(searchPage.getPageNum()), NUM_SEARCH_RESULTS);

            // This is judged on the full result count, not on this page, so a page past the end of
            // a non-empty result set still takes the results branch.
            if (results.getFullResultCount() == 0) {
                doDisplayNoResults(originalString);
            } else {
                final List allFacetValueResults = searcher.getFacetResults();
                final Map<DocFacet, Integer> facetToValueMax = new EnumMap<DocFacet, Integer>(DocFacet.class);
                // CATEGORY is the only facet given a value, 30, and the map is passed into the
                // JSON request.
                facetToValueMax.put(DocFacet.CATEGORY, 30);

                final SearchJsonRequest request = new SearchJsonRequest(query,
                    results, allFacetValueResults, fStrings, facetToValueMax);

                final SearchResultListJsonEntity resultListJsonEntity = new SearchResultListJsonEntity(request);
                final FacetDataJsonEntity resultFilterJsonEntity = new FacetDataJsonEntity(request);
                final PageDataJsonEntity pageDataJsonEntity = new PageDataJsonEntity(request);

                final FacetLabelJsonEntity facetLabelJsonEntity = new FacetLabelJsonEntity(request);
                // The four page functions are called in this order: facet labels, page data, the
                // result list (which also receives the full search string), then the facets.
                sendJsonToJavaScriptFunction("populateLookupTable", facetLabelJsonEntity);
                sendJsonToJavaScriptFunction("populateResultData", pageDataJsonEntity);
                sendJsonToJavaScriptFunction("populateResultsList", resultListJsonEntity, query);
                sendJsonToJavaScriptFunction("populateFacets", resultFilterJsonEntity);
            }
        } catch (final SearchStringParseException e) {
            doDisplaySearchError(SearchErrorJsonEntity.getParseErrorBuilder(originalString, fSearchMessages, e));
        } catch (final SearchIndexException e) {
            doDisplaySearchError(SearchErrorJsonEntity.getNoIndexErrorBuilder(originalString, fSearchMessages));
        } catch (final Exception e) {
            doDisplaySearchError(SearchErrorJsonEntity.getGeneralErrorBuilder(originalString, fSearchMessages));
        } finally {
            // Cleanup runs only if a searcher was built, and its SearchException is swallowed so
            // that it cannot replace the message already sent.
            if (searcher != null) {
                try {
                    searcher.cleanup();
                } catch (final SearchException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Calls the method with two arguments, the entity JSON and the full search string encoded as a
     * JSON string, giving for example populateResultsList(<json>,<string>);.
     */
    private void sendJsonToJavaScriptFunction(final String method, final JsonEntity jsonEntity, final DocumentationQuery query) {
        final JsonString jstr = new JsonString(query.getFullSearchString());
        final String script = String.format("%s(%s,%s);", method, jsonEntity.getJsonString(), jstr.getJsonString());
        fHtmlComponent.executeScript(script);
    }

    private void sendJsonToJavaScriptFunction(final String method, final JsonEntity jsonEntity) {
        // The entity JSON is inserted verbatim as the only argument, giving a script such as
        // displayError(<json>);.
        final String script = String.format("%s(%s);", method, jsonEntity.getJsonString());
        fHtmlComponent.executeScript(script);
    }

    private static void validateSearchText(final DocumentationQuery query) throws SearchStringParseException {
        // A request is rejected only when it has neither search text nor facets, so facets alone
        // are enough to search.
        if (query.getSearchText().isEmpty() && query.getFacets().isEmpty()) {
            throw new SearchStringParseException(SearchStringParseException.Type.EMPTY_SEARCH_STRING);
        }
    }

    private SearchEngineDocSearcher getSearcher(final DocumentationQuery query) throws SearchStringParseException {
        final DocConfig<FileUrl> config = getDocConfig();
        final SearchConfig searchConfig = config.getSearchConfig();
        final DocumentationSet docSet = config.getDocumentationSet();
        final SearchEngine engine = fUseStemmingSearch ?
                DocSearchEngineFactory.createStemmingSearchEngine(searchConfig, docSet) :
                DocSearchEngineFactory.createSearchEngine(searchConfig, docSet);
        final SearchEngineDocSearcher searcher = new SearchEngineDocSearcher(docSet, engine, query);
        searcher.setMaxResults(MAX_RESULTS);
        // No filter is added when the config returns null, as AbstractDocConfig does.
        final ProductFilter productFilter = config.getProductFilter();
        if (productFilter != null) {
            searcher.addProductFilter(productFilter);
        }
        return searcher;
    }

    /**
     * Zero-based offset of a page's first result: page 1 gives 0 and page 2 gives 10.
     */
    public static int getStartPosition(final int pageNum) {
        return (pageNum - 1) * NUM_SEARCH_RESULTS;
    }

    private void doDisplaySearchError(final SearchErrorJsonEntity searchErrorJsonEntity) {
        sendJsonToJavaScriptFunction("displayError", searchErrorJsonEntity);
    }

    private void doDisplayNoResults(final String originalString) {
        sendJsonToJavaScriptFunction("displayMessage", new NoResultsJsonEntity(fSearchMessages, originalString));
    }
}
