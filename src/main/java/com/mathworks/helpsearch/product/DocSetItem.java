package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;

/**
 * Common interface to a DocProduct, DocAddOn, or DocCustomToolbox.
 * Provides access to the short name, display name, and the help location of the doc set item.
 */
public interface DocSetItem {
    /**
     * Returns the documentation set containing this item.
     * @return the containing doc set
     */
    DocumentationSet getDocSet();

    /**
     * Returns the short name of this item.
     * @return the short name of this item
     */
    String getShortName();

    /**
     * Returns the display name of this item.
     * This is typically of no interest outside of customer-facing descriptions and logic.
     * @return the display name of this item
     */
    String getDisplayName();
    /**
     * Returns the help location for this item.
     * @return the help location for this item
     */
    HelpLocation getHelpLocation();

    /**
     * Get the landing page for the documentation for this product.
     *
     * @return the landing page for this product, which may be null if not present
     */
    String getLandingPage();

    /**
     * Accept an item visitor for different visitable types.
     *
     * @param <T> the return type of the specified visitor
     * @param visitor the visitor to accept
     * @return the result of the visitor's processing
     */
    <T> T accept(DocSetItemVisitor<T> visitor);

    /**
     * Each implementation returns a fixed constant that matches the visitor method its accept
     * calls. For example, add-ons return ADD_ON and custom toolboxes return CUSTOM_TOOLBOX.
     */
    DocSetItemType getDocSetItemType();
}
