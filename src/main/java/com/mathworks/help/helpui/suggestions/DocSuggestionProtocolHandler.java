/*
 * Serves requests on the docsuggestion protocol by turning the URL command into a suggestion
 * request and running the JavaScript that request produces in the HTML component.
 * handleMatchedRequest does the work on a new thread. There, getRequest splits an optional "type|"
 * prefix off the command, builds a fresh suggestion provider from the DocConfig, and picks a page,
 * word or full request. Callers that need the script to have run before the handler returns call
 * setWaitForCompletion(true) first.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.SearchEngineSuggestionProvider;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.search.SearchEngine;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocSuggestionProtocolHandler extends CustomProtocolRequestHandler {

    /**
     * Passed as startAt to every request built here; for word requests it is the first index kept
     * from the fetched list.
     */
    private static final int INITIAL_SUGGESTIONS = 5;
    /**
     * Maps each InformationType's facet id to its type, filled once at class load; getRequest
     * looks up the stripped command prefix here.
     */
    private static final Map<String, InformationType> TYPES_BY_QUERY_STRING =
        new HashMap<String, InformationType>();

    /**
     * Group 1 is an optional run of word characters ending in a pipe, and group 2 is the rest:
     * "word|plo" gives "word|" and "plo", while "plo" gives a null group 1. Both parts may be
     * empty, so the pattern matches at the start of any command.
     */
    private static final Pattern SUGGESTION_COMMAND_PATTERN = Pattern.compile("^(\\w+\\|)?(.*)");
    private boolean fWaitForCompletion = false;

    static {
        for (InformationType type : InformationType.values()) {
            TYPES_BY_QUERY_STRING.put(type.getFacetId(), type);
        }
    }

    private final HtmlComponent fHtmlComponent;
    private final DocConfig<FileUrl> fDocConfig;

    public DocSuggestionProtocolHandler(HtmlComponent htmlComponent, DocConfig<FileUrl> docConfig) {
        super("docsuggestion", new String[0]);
        fHtmlComponent = htmlComponent;
        fDocConfig = docConfig;
    }

    public void setWaitForCompletion(boolean waitForCompletion) {
        fWaitForCompletion = waitForCompletion;
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest browserRequest, final CustomProtocolUrl url) {
        // Fetch the suggestions in a new thread, and send the javascript that
        // populates the suggestion list back to the page.
        Runnable processor = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, such as an IOException while building the provider or a
                    // SearchException while searching, is dropped by the catch below, and the page
                    // then receives no script.
                    SuggestionRequest request = getRequest(url.getCommand());
                    if (request != null) {
                        fHtmlComponent.executeScript(request.getJavaScriptCallback());
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
        };

        Thread thread = new Thread(processor);
        thread.start();

        // join gives up after five seconds even if the worker is still running, and an interrupt
        // is ignored, so this can return before the script is sent.
        if (fWaitForCompletion) {
            try {
                thread.join(5000);
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * Group 2 is URL-decoded as UTF-8, so "+" and "%20" become spaces; a new suggestion provider
     * is built on every call.
     */
    public SuggestionRequest getRequest(String queryString) throws IOException {
        Matcher matcher = SUGGESTION_COMMAND_PATTERN.matcher(queryString);
        if (matcher.find()) {
            String type = matcher.group(1);
            String searchText = URLDecoder.decode(matcher.group(2), "UTF8");
            return getRequest(getSuggestionProvider(), type, searchText);
        }

        return null;
    }

    private SuggestionRequest getRequest(DocumentationSuggestionProvider suggestionProvider,
                             String type, String searchText) throws IOException {
        // The prefix still ends in its pipe, so that character is cut off before the lookup. A
        // facet id match is checked before "word", and an unknown prefix or no prefix falls
        // through to a full request over getTypesToSuggest.
        if (type != null) {
            String strippedType = type.substring(0, type.length() - 1);
            InformationType informationType = TYPES_BY_QUERY_STRING.get(strippedType);
            if (informationType != null) {
                return new PageSuggestionRequest(fDocConfig.getDocRoot(), suggestionProvider, informationType,
                                                 searchText, INITIAL_SUGGESTIONS);
            } else if (strippedType.equals("word")) {
                return new WordSuggestionRequest(suggestionProvider, searchText, INITIAL_SUGGESTIONS);
            }
        }

        return new FullSuggestionRequest(fDocConfig.getDocRoot(), suggestionProvider, getTypesToSuggest(),
                                      searchText, INITIAL_SUGGESTIONS);
    }

    /**
     * Creates a new search engine on each call and searches the body field; without a product
     * filter the provider gets null in place of a product restriction.
     */
    public DocumentationSuggestionProvider getSuggestionProvider() throws IOException {
        SearchConfig searchConfig = fDocConfig.getSearchConfig();
        DocumentationSet documentationSet = fDocConfig.getDocumentationSet();
        ProductFilter productFilter = fDocConfig.getProductFilter();
        SearchEngine searchEngine = DocSearchEngineFactory.createSearchEngine(searchConfig, documentationSet);
        DocCenterItemResolver itemResolver = new DocCenterItemResolver(documentationSet);
        return new SearchEngineSuggestionProvider(searchEngine, DocumentationSearchField.BODY, itemResolver,
                productFilter == null ? null : productFilter.getSearchExpressionFilter(DocumentationSearchField.PRODUCT));
    }

    /**
     * Doc Center documentation adds system objects and category pages to the functions and blocks
     * suggested for any other format.
     */
    public Collection<InformationType> getTypesToSuggest() {
        DocumentationSet documentationSet = fDocConfig.getDocumentationSet();
        switch (documentationSet.getFormat()) {
        case DOC_CENTER_DOC:
            return EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS,
                    InformationType.SYSTEM_OBJECTS, InformationType.CATEGORY_PAGE);
        default:
            return EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS);
        }
    }
}
