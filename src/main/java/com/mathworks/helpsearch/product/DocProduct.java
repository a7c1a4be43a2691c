package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.facets.FacetableDocSetItem;

import java.util.Collection;

/**
 * Represents a product and all the behavior of Facetable doc set items, and
 * methods for accessing add-ons which are children of the product.
 */
public interface DocProduct extends FacetableDocSetItem {
    /**
     * Add a child DocAddOn to this DocProduct.
     * 
     * @param addOn the add-on to attach
     */
    void addDocAddOn(DocAddOn addOn);

    /**
     * Get the collection of add-ons attached to this DocProduct.
     *
     * @return the collection of add-ons attached to this DocProduct.
     */
    Collection<DocAddOn> getDocAddOns();

    /**
     * Get the add-on with the specified short name.
     *
     * @param shortName the short name of the add-on to find
     * @return the add-on with the specified short name, or null if one is not present.
     */
    DocAddOn getAddOnByShortName(String shortName);

    /**
     * Get the collection of alternate short names by which this
     * toolbox/product/SP may be known.
     * 
     * @return the collection of alternate short names.
     */
    Collection<String> getAlternateShortNames();
}
