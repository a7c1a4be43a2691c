/*
 * Turns the facet results of a search request into a one-element JSON array whose single object
 * maps each facet's prefix to its data. Each facet gets a title and either its list of refinable
 * values or, when a value is already selected, a hierarchy built by SelectedFacetJsonEntity from
 * that selection and the refinable values. Per-facet limits from the request cap how many
 * refinable values are emitted.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.search.facet.FacetResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FacetDataJsonEntity extends JsonEntityBuilder {
    private final SearchJsonRequest fRequest;

    public FacetDataJsonEntity(SearchJsonRequest request) {
        fRequest = request;
    }

    @Override
    protected JsonArray buildJsonEntity() {
        JsonObject jsonObject = new JsonObject();

        for (DocFacetResults facetResults : fRequest.getFacetResults()) {
            if (facetResults.getResults().isEmpty() && facetResults.getSelectedFacet() == null) {
                // Don't bother printing anything about a facet that has no entries, and hasn't been used for refinement
                continue;
            }

            JsonEntity jsonDocFacetResults = getJsonFacets(facetResults);
            jsonObject.addJsonProperty(facetResults.getFacetType().getFacetPrefix(), jsonDocFacetResults);
        }

        JsonArray jsonArray = new JsonArray();
        jsonArray.addEntity(jsonObject);
        return jsonArray;
    }

    private JsonEntity getJsonFacets(DocFacetResults facetResults) {
        JsonObject jsonObject = new JsonObject();
        DocFacet facetType = facetResults.getFacetType();

        String facetTitle = fRequest.getStrings().getFacetHeaderLabel(facetType);
        jsonObject.addStringProperty("facettitle", facetTitle);

        List<RefinableFacetJsonEntity> refinable = buildRefinableFacetEntities(facetResults);
        Facetable selected = facetResults.getSelectedFacet();
        // A selected facet replaces the flat list: the refinable entries are handed to the
        // hierarchy builder instead of being emitted under refinablefacets, so a facet object
        // never carries both keys.
        if (selected != null) {
            SelectedFacetJsonEntity entity = buildSelectedFacetEntity(selected, refinable);
            jsonObject.addJsonProperty("refinedfacet", entity);
        } else {
            JsonArray refinableArray = new JsonArray();
            refinableArray.addEntities(refinable);
            jsonObject.addJsonProperty("refinablefacets", refinableArray);
        }
        return jsonObject;
    }


    private List<RefinableFacetJsonEntity> buildRefinableFacetEntities(DocFacetResults results) {
        List<FacetResult<? extends Facetable>> resultsList = results.getResults();
        // Null or empty results yield an empty list, which still reaches the caller, so a selected
        // facet with no results passes an empty list to the hierarchy builder.
        if (resultsList == null || resultsList.isEmpty()) {
            return Collections.emptyList();
        }

        List<RefinableFacetJsonEntity> refinable = new ArrayList<RefinableFacetJsonEntity>(resultsList.size());
        int maxFacetCount = getMaxFacetCount(results.getFacetType());
        Iterator<FacetResult<? extends Facetable>> iterator = resultsList.iterator();
        // The loop stops at whichever comes first, the end of the results or the limit. With a
        // limit of 5 and 12 results, only the first 5 in list order are kept, and a limit of 0
        // keeps none.
        for (int i = 0; iterator.hasNext() && i < maxFacetCount; i++) {
            FacetResult<? extends Facetable> result = iterator.next();
            RefinableFacetJsonEntity entity = new RefinableFacetJsonEntity(result, fRequest);
            refinable.add(entity);
        }
        return refinable;
    }

    private int getMaxFacetCount(DocFacet facet) {
        Map<DocFacet, Integer> maxCounts = fRequest.getFacetLimits();
        // Facets absent from the limits map are effectively uncapped, because the loop counter
        // cannot reach Integer.MAX_VALUE before the list runs out.
        if (maxCounts.containsKey(facet)) {
            return maxCounts.get(facet);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    private SelectedFacetJsonEntity buildSelectedFacetEntity(Facetable selected,
                                                                     List<RefinableFacetJsonEntity> refinableSubFacets) {
        return SelectedFacetJsonEntity.buildHierarchy(selected, fRequest, refinableSubFacets);
    }
}
