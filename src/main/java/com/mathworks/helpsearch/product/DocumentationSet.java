package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;

import java.util.List;

/**
 * Represents a collection of documented products and their related metadata.
 */
public interface DocumentationSet {
    /**
     * Returns the content format of the specified documentation set.
     *
     * @return the content format of this documentation set
     */
    ContentFormat getFormat();

    /**
     * Returns the content language of the specified documentation set.
     *
     * @return the content language of this documentation set
     */
    DocLanguage getLanguage();

    /**
     * Get the base code map for this doc set.
     * @return the base code map for this doc set, or {@code null} if none exists
     */
    ProductBaseCodeMap getBaseCodeMap();

    /**
     * Returns a list of top-level DocSetItems in this DocumentationSet.
     *
     * @return a list of top-level DocSetItems in this DocumentationSet
     */
    List<DocSetItem> getAllTopLevelDocSetItems();

    /**
     * Return the complete collection of products in this DocumentationSet.
     *
     * @return the complete collection of products in this DocumentationSet
     */
    List<DocProduct> getAllProducts();

    /**
     * Returns the complete collection of custom toolboxes in this DocumentationSet.
     *
     * @return the complete collection of custom toolboxes in this DocumentationSet
     */
    List<DocCustomToolbox> getAllCustomToolboxes();

    /**
     * Get the DocProduct by its short name.
     * 
     * @param shortName the short name to search for in the DocumentationSet
     * @return the specified DocProduct, or {@code null} if none with {@code shortName} was found
     */
    DocProduct getProductByShortName(String shortName);

    /**
     * Returns the first DocCustomToolbox whose unique id or collection of
     * alternate short names contains the given {@code uniqueId}.
     *
     * @param uniqueId an id of the third party toolbox to find.
     *
     * @return the DocCustomToolbox with the specified id, or {@code null} if
     *         it is not found.
     *
     * @see DocThirdParty#isThirdPartyUniqueId(String).
     */
    DocCustomToolbox getCustomToolboxByUniqueId(String uniqueId);
    /**
     * Looks up an item of any kind by its short name. Index strings built by DocCenterItemResolver
     * are not plain short names for add-ons ("product::addon") or for custom toolboxes
     * ("3ptoolbox::name"). Those strings should therefore go through the resolver rather than this
     * method, which only takes the short name stored on the item itself.
     */
    DocSetItem getDocSetItemByShortName(String shortName);
}
