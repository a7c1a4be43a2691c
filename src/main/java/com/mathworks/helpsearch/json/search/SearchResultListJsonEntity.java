/*
 * Turns one page of documentation search results into a JSON array, one object per result, built
 * in buildJsonEntity. Each object gathers the title, an optional highlighted summary, a product
 * label, the path, snippet highlights, breadcrumbs and an information type string. The product
 * label comes from visiting the result's doc set item for its help location and looking that up in
 * the shared SearchJsonStrings. That label feeds both the "product" property and the breadcrumb
 * entity, so the two agree.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.util.SearchHighlightJsonEntity;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemVisitor;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchResults;

import java.util.Arrays;
import java.util.List;

public class SearchResultListJsonEntity extends JsonEntityBuilder {

    /**
     * Holds every hit plus the window to emit; only the slice from getStart() spanning
     * getNumIncluded() entries is written.
     */
    private final SearchResults<DocumentationSearchResult> fSearchResults;
    private final SearchJsonStrings fStrings;

    public SearchResultListJsonEntity(final SearchJsonRequest request) {
        this(request.getResults(), request.getStrings());
    }

    public SearchResultListJsonEntity(final SearchResults<DocumentationSearchResult> searchResults, final SearchJsonStrings strings) {
        fSearchResults = searchResults;
        fStrings = strings;
    }

    @Override
    protected JsonArray buildJsonEntity() {
        JsonArray jsonArray = new JsonArray();
        int numIncl = fSearchResults.getNumIncluded();
        int startPoint = fSearchResults.getStart();

        // Indices are absolute positions in the full result set: with start 20 and 10 included,
        // results 20 through 29 are written; with 0 included the array is empty.
        int endPoint = startPoint + numIncl;
        for (int i = startPoint; i < endPoint; ++i) {
            JsonEntity jsonSearchResult = getJsonSearchResult(fSearchResults.getResult(i));
            jsonArray.addEntity(jsonSearchResult);
        }
        return jsonArray;
    }

    private JsonEntity getJsonSearchResult(final DocumentationSearchResult result) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addStringProperty("title", result.getTitle());

        String summary = result.getSummary();
        // The summary property is left out for a null or empty summary, so consumers must treat it
        // as optional, unlike "highlights", which is always an array.
        if (summary != null && summary.length() > 0) {
            SearchHighlight highlightedSummary = result.highlightText(DocumentationSearchField.SUMMARY_STEMMING, summary);
            JsonEntity summaryJson = new SearchHighlightJsonEntity(highlightedSummary);
            jsonObject.addJsonProperty("summary", summaryJson);
        }

        final HelpLocation location = getHelpLocationForResult(result);
        String helpLocationString = fStrings.getHelpLocationString(location);
        jsonObject.addStringProperty("product", helpLocationString);

        jsonObject.addStringProperty("path", result.getPath());
        JsonEntity snippetHighlights = getSnippetHighlights(result);
        jsonObject.addJsonProperty("highlights", snippetHighlights);

        List<ResultCategory> breadCrumbs = result.getBreadCrumbs();
        DocSetItem docSetItem = result.getDocSetItem();
        BreadCrumbJsonEntity breadCrumbEntity = new BreadCrumbJsonEntity(breadCrumbs, docSetItem, helpLocationString);
        jsonObject.addJsonProperty("breadcrumbs", breadCrumbEntity);

        InformationType infType = result.getType();
        // A result without an information type gets an empty string rather than a missing or null
        // property.
        String type = (infType != null) ? infType.getIndexString() : "";
        jsonObject.addStringProperty("type", type);

        return jsonObject;
    }

    /**
     * Dispatches on the concrete doc set item type through its visitor: products and add-ons carry
     * their own help location, while a custom toolbox has one per content type, picked by the
     * result's toolbox content type.
     */
    private static HelpLocation getHelpLocationForResult(final DocumentationSearchResult result) {
        final DocSetItemVisitor<HelpLocation> locationVisitor = new DocSetItemVisitor<HelpLocation>() {
            @Override
            public HelpLocation visitDocProduct(final DocProduct product) {
                return product.getHelpLocation();
            }

            @Override
            public HelpLocation visitDocAddOn(final DocAddOn addOn) {
                return addOn.getHelpLocation();
            }

            @Override
            public HelpLocation visitDocCustomToolbox(final DocCustomToolbox customToolbox) {
                return customToolbox.getToolboxHelpLocation(result.getToolboxContentType()).getHelpLocation();
            }
        };
        // Requires the result to have a non-null doc set item.
        return result.getDocSetItem().accept(locationVisitor);
    }

    // Prefers the highlighted description; falls back to the result's own highlights.
    private JsonEntity getSnippetHighlights(final DocumentationSearchResult result) {
        SearchHighlight description = result.highlightText(DocumentationSearchField.DESCRIPTION, result.getDescription());
        // A non-null description highlight whose original text is empty counts as absent, so the
        // fallback is used.
        if (description != null && description.getOriginalText().length() > 0) {
            return getJsonHighlights(Arrays.asList(description));
        }
        List<SearchHighlight> highlights = result.getHighlights();
        return getJsonHighlights(highlights);
    }

    private static JsonEntity getJsonHighlights(final Iterable<SearchHighlight> highlights) {
        JsonArray jsonArray = new JsonArray();
        // A null highlight list yields an empty JSON array, so "highlights" is always present.
        if (highlights != null) {
            for (SearchHighlight highlight : highlights) {
                JsonEntity highlightJson = new SearchHighlightJsonEntity(highlight);
                jsonArray.addEntity(highlightJson);
            }
        }
        return jsonArray;
    }

    public SearchResults<DocumentationSearchResult> getSearchResults() {
        return fSearchResults;
    }
}
