package com.mathworks.helpsearch.product;

/**
 * Interface for building documentation sets.  Provides a method for adding DocSetItems into the collection.
 * A DocumentationSetBuilder is parameterized to build a specific type of DocumentationSet.
 *
 * @param <T> the type of the DocumentationSet produced by this builder
 */
public interface DocumentationSetBuilder<T extends DocumentationSet> {
    /**
     * Add this {@link DocSetItem} into this builder's collection of items.
     * <p>This should support the addition of three DocSetItem types to a DocumentationSet:
     * <ol>
     *   <li>DocProduct - add this item as a new product.</li>
     *   <li>DocAddOn - the add-on's parent will need to be assigned and kept track of by the
     *   parent product.</li>
     *   <li>DocCustomToolbox - this item should be added as a new custom toolbox.</li>
     * </ol>
     *
     * @param docSetItem the item to add into the DocumentationSet
     */
    void addDocSetItem(DocSetItem docSetItem);

    /**
     * Return the DocumentationSet built by this object.
     *
     * @return the DocumentationSet built by this object.
     */
    T toDocumentationSet();
}
