package com.mathworks.helpsearch.product;

/**
 * A documented add-on, such as a support package, attached to a parent DocProduct.
 */
public interface DocAddOn extends DocSetItem {
    DocProduct getParentProduct();

    String getLegalName();
}
