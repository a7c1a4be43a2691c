/*
 * Supplies the display text the builders need: facet headers and value labels, the page summary
 * built from positions and the total count, and help location names.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;

public interface SearchJsonStrings {
    String getFacetHeaderLabel(DocFacet facet);
    String getFacetLabel(Facetable facetable);
    String getResultPageText(int startPos, int endPos, int fullResultCount);
    String getHelpLocationString(HelpLocation helpLocation);
}
