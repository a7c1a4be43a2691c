/*
 * A documentation set item that can also act as a facet value.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.product.DocSetItem;

public interface FacetableDocSetItem extends DocSetItem, Facetable {}
