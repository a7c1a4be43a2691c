package com.mathworks.helpsearch.product;

/**
 * Common interface for visitors to DocSetItem types.
 *
 * @param <T> a return type for any of the visit methods
 */
public interface DocSetItemVisitor<T> {
    /**
     * Accept a DocProduct here.
     *
     * @param product the product to visit
     * @return the visited product, mapped by this visitor
     */
    T visitDocProduct(DocProduct product);

    /**
     * Accept a DocAddOn here.
     *
     * @param addOn the add-on to visit
     * @return the visited addOn, mapped by this visitor
     */
    T visitDocAddOn(DocAddOn addOn);

    /**
     * Accept a DocCustomToolbox here.
     *
     * @param customToolbox the custom toolbox to visit
     * @return the visited customToolbox, mapped by this visitor
     */
    T visitDocCustomToolbox(DocCustomToolbox customToolbox);
}
