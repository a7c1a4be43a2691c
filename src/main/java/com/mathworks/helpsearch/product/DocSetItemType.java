package com.mathworks.helpsearch.product;

/**
 * Enumerates the types of documentation items available in a DocumentationSet.
 */
public enum DocSetItemType {
    /**
     * Returned by getDocSetItemType; one constant for each DocSetItemVisitor method.
     */
    PRODUCT,
    ADD_ON,
    CUSTOM_TOOLBOX
}
