package com.mathworks.helpsearch.product;

/**
 * Interface for objects that can build the base code map for a doc set.
 * @see ProductBaseCodeMap
 */
public interface BaseCodeMapBuilder {
    /**
     * Populate a base code map for the specified doc set.
     *
     * @param docSet the doc set for which the base code map will be populated
     */
    void populateBaseCodeMap(DocumentationSet docSet);
}
