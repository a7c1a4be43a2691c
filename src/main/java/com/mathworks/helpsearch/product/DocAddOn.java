/*
 * Adds to a doc set item the product it belongs under and its legal name.
 */
package com.mathworks.helpsearch.product;

/**
 * Documentation that belongs to a product without being one, such as a support package.
 */
public interface DocAddOn extends DocSetItem {
    DocProduct getParentProduct();

    String getLegalName();
}
