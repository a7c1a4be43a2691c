/*
 * Represents one refinable facet value as JSON: the base entity from SingleFacetJsonEntity plus a
 * facetcount holding the result count as a string, or an empty string when that count is zero or
 * less.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.search.facet.FacetResult;

public class RefinableFacetJsonEntity extends SingleFacetJsonEntity {
    private final int fNumResults;

    RefinableFacetJsonEntity(FacetResult<? extends Facetable> facetResults, SearchJsonRequest request) {
        super((Facetable) facetResults.getCategory(), request);
        fNumResults = facetResults.getNumResults();
    }

    @Override
    protected JsonObject buildJsonEntity() {
        JsonObject jsonObject = buildBasicEntity();
        jsonObject.addStringProperty("facetcount", fNumResults > 0 ? String.valueOf(fNumResults) : "");
        return jsonObject;
    }

    @Override
    protected DocumentationQuery getFacetActionQuery(DocumentationQuery baseQuery) {
        // The base query is ignored; the action query is derived only from this facet.
        return getChangeFacetQuery(getFacetable());
    }
}
