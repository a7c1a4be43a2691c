/*
 * Builds the paging part of a search response: an object with a summary block, a footer block and
 * the search term. Both blocks carry the same summary text, computed from the first and last
 * positions shown on the page and the full result count. The footer adds the page count, the
 * selected page and the range of page links taken from ResultPages.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.ResultPages;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.search.SearchResults;

public class PageDataJsonEntity extends JsonEntityBuilder {
    static final String SUMMARY_TEXT_PROPERTY = "summarytext";

    private final int fStartPos;
    private final int fEndPos;
    private final int fFullResultCount;
    private final SearchJsonStrings fStrings;

    private final ResultPages fPages;
    private final String fSearchString;

    public PageDataJsonEntity(SearchJsonRequest request) {
       this(request.getResults(), request.getQuery(), request.getStrings());
    }

    PageDataJsonEntity(SearchResults<DocumentationSearchResult> results, DocumentationQuery query, SearchJsonStrings strings) {
        this(results, query.getFullSearchString(), strings);
    }
    PageDataJsonEntity(SearchResults<DocumentationSearchResult> results, String searchText, SearchJsonStrings strings) {
        // The start is shifted up by 1 so the summary counts from one. A start of 20 gives 21, and
        // with 25 results in total fEndPos is min(30, 25) = 25.
        fStartPos = results.getStart() + 1;
        fFullResultCount = results.getFullResultCount();
        // 10 results are shown per page
        fEndPos = Math.min(fStartPos + 10 - 1, fFullResultCount);
        fPages = new ResultPages( results );

        fSearchString = searchText;
        fStrings = strings;
    }

    @Override
    protected JsonObject buildJsonEntity() {
        JsonEntity jsonSummaryData = getJsonSummary();
        JsonEntity jsonFooterData = getJsonFooter();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addJsonProperty("summarydata", jsonSummaryData);
        jsonObject.addJsonProperty("footerdata", jsonFooterData);
        jsonObject.addStringProperty("searchterm", fSearchString);

        return jsonObject;
    }

    private JsonEntity getJsonSummary() {
        JsonObject jsonObject = new JsonObject();
        String summaryText = getSummaryText();

        jsonObject.addStringProperty(SUMMARY_TEXT_PROPERTY, summaryText);
        return jsonObject;
    }

    private JsonEntity getJsonFooter() {
        // The selected page and the listing start are shifted up by 1, while numpages and endrange
        // are not. Endrange is also capped at the page count, so the listed range never passes the
        // last page.
        int selected = fPages.getSelectedPage() + 1;
        int start = fPages.getPageListingStart() + 1;
        int maxPage = fPages.getNumPages();
        int end = Math.min(fPages.getPageListingEnd(), maxPage);

        JsonObject obj = new JsonObject();
        final String summaryText = getSummaryText();
        obj.addStringProperty(SUMMARY_TEXT_PROPERTY, summaryText);
        obj.addIntProperty("numpages", maxPage);
        obj.addIntProperty("selectedpage", selected);
        obj.addIntProperty("startrange", start);
        obj.addIntProperty("endrange", end);
        return obj;
    }

    private String getSummaryText() {
        // Called once per block, each time with the same three stored numbers.
        return fStrings.getResultPageText(fStartPos, fEndPos, fFullResultCount);
    }
}
