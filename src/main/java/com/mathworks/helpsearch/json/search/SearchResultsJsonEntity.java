/*
 * Assembles the successful search response. The superclass receives the query's search text, and
 * the constructor prepares four child entities from the same request: the result list, facet data,
 * page data and facet labels. populateJsonObject then attaches them under fixed keys next to a
 * "responsetype" of "success".
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

public class SearchResultsJsonEntity extends SearchResponseJsonEntity {

    private final SearchResultListJsonEntity fSearchResults;
    private final PageDataJsonEntity fPageData;
    private final FacetLabelJsonEntity fFacetLabels;
    private final FacetDataJsonEntity fFacetJson;

    public SearchResultsJsonEntity(final SearchJsonRequest request) {
        super(request.getQuery().getSearchText());
        fSearchResults = new SearchResultListJsonEntity(request);
        fPageData = new PageDataJsonEntity(request);
        fFacetLabels = new FacetLabelJsonEntity(request);
        fFacetJson = new FacetDataJsonEntity(request);
    }

    private static Collection<Facetable> getSelectedFacets(final Iterable<DocFacetResults> facetResults) {
        Collection<Facetable> selectedFacets = new ArrayList<Facetable>();
        // Gathers, in iteration order, the selected facet of each facet group, skipping groups
        // that have none.
        for (DocFacetResults resultsForFacet : facetResults) {
            Facetable selected = resultsForFacet.getSelectedFacet();
            if (selected != null) {
                selectedFacets.add(selected);
            }
        }
        return selectedFacets;
    }

    @Override
    protected String getResponseType() {
        return "success";
    }

    @Override
    protected void populateJsonObject(final JsonObject jsonObject) {
        jsonObject.addStringProperty("responsetype", "success");
        jsonObject.addJsonProperty("results", fSearchResults);
        jsonObject.addJsonProperty("facets", fFacetJson);
        jsonObject.addJsonProperty("pagedata", fPageData);
        jsonObject.addJsonProperty("facetlabels", fFacetLabels);
    }

    /**
     * Returns the same list entity that is embedded under "results".
     */
    public SearchResultListJsonEntity getResultsListEntity() {
        return fSearchResults;
    }
}
