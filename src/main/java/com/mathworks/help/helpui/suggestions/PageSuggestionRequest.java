/*
 * Produces the browser callback that shows further page suggestions of one information type.
 * findSuggestions runs a PageSuggestionFinder from fStartAt, getSuggestionJson wraps the results
 * in a page suggestion group, and getJavaScriptCallback puts that JSON into a
 * displayMoreSuggestions call. Each callback runs a new search.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.suggestions.PageSuggestionGroupJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.helpsearch.suggestion.PageSuggestionFinder;
import com.mathworks.html.FileUrl;
import com.mathworks.search.SearchException;

import java.text.MessageFormat;

public class PageSuggestionRequest implements SuggestionRequest {
    /**
     * In MessageFormat a doubled apostrophe prints one, so {0}, the facet id, ends up between
     * single quotes, while {1}, the JSON, is inserted bare.
     */
    public static final MessageFormat MORE_PAGES_FORMAT = new MessageFormat(
            "suggestionsObj.displayMoreSuggestions(''{0}'',''pagesuggestion'',{1});");
    private final DocRoot<FileUrl> fDocRoot;
    private final DocumentationSuggestionProvider fSuggestionProvider;
    private final InformationType fType;
    private final String fSearchText;
    private final int fStartAt;

    public PageSuggestionRequest(DocRoot<FileUrl> docRoot,
                                 DocumentationSuggestionProvider suggestionProvider, InformationType type,
                                 String searchText, int startAt) {
        fDocRoot = docRoot;
        fSuggestionProvider = suggestionProvider;
        fType = type;
        fSearchText = searchText;
        fStartAt = startAt;
    }

    /**
     * Protected so that subclasses can supply another finder; a new finder is built for each
     * search.
     */
    protected PageSuggestionFinder getSuggestionFinder() {
        return new PageSuggestionFinder(fSuggestionProvider, fType, fSearchText, fStartAt);
    }

    public Iterable<PageSuggestion> findSuggestions() throws SearchException {
        return getSuggestionFinder().getPageSuggestions();
    }

    public JsonEntity getSuggestionJson(Iterable<PageSuggestion> suggestions) {
        return PageSuggestionGroupJsonEntity.moreSuggestions(suggestions,
                               fType,
                               fSearchText,
                               new ProductSuggestionStrings(fDocRoot),
                               83);
    }

    /**
     * The search runs here, so a SearchException reaches the caller; the protocol handler's catch
     * drops it.
     */
    public String getJavaScriptCallback() throws SearchException {
        JsonEntity json = getSuggestionJson(findSuggestions());
        Object[] arguments = { fType.getFacetId(), json.getJsonString() };
        return MORE_PAGES_FORMAT.format(arguments);
    }
}
