/*
 * Builds and holds a see-also link made of a documentation set item, a path relative to that item,
 * and a display label. fromProductLink keeps in-product links on the given item. For cross-product
 * links, it finds the owning product by matching leading path segments against the help location
 * registry. Equality and hashing compare the item's short name, the label and the path.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemVisitor;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.HelpLocationRegistry;

public class SeeAlsoLink {
    private final DocSetItem fDocSetItem;
    private final String fRelativePath;
    private final String fLabel;

    public SeeAlsoLink(DocSetItem seeAlsoDocSetItem, String seeAlsoRelPath, String description) {
        fDocSetItem = seeAlsoDocSetItem;
        fRelativePath = seeAlsoRelPath;
        fLabel = description;
    }

    /**
     * Returns null for any location other than IN_PRODUCT or CROSS_PRODUCT. An in-product link's
     * path is taken as already relative to docSetItem.
     */
    public static SeeAlsoLink fromProductLink(DocumentationSet docSet,
                                              DocSetItem docSetItem,
                                              final DocLink link) {
        switch (link.getLocation()) {
            case IN_PRODUCT:
                return new SeeAlsoLink(docSetItem, link.getPath(), link.getLabel());
            case CROSS_PRODUCT:
                return createCrossProductSeeAlsoLink(docSet, link);
        }
        return null;
    }

    /**
     * Tries ever longer prefixes of the link path, one segment at a time, and stops at the first
     * prefix the registry maps to an item. For 'stats/ref/foo.html' it tries 'stats', then
     * 'stats/ref'; if 'stats' is a product's help location, the result points at that product with
     * path 'ref/foo.html'. A match on an add-on or custom toolbox returns null at once, without
     * trying longer prefixes. A path with no matching prefix also gives null.
     */
    private static SeeAlsoLink createCrossProductSeeAlsoLink(DocumentationSet docSet, final DocLink link) {
        final HelpLocationRegistry registry = new HelpLocationRegistry(docSet);
        String[] pathParts = link.getPath().split("/");
        StringBuilder path = new StringBuilder();
        for (String pathPart : pathParts) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(pathPart);

            DocSetItem item = registry.getItemByHelpLocation(path.toString());
            if (item != null) {
                return item.accept(new DocSetItemVisitor<SeeAlsoLink>() {
                    public SeeAlsoLink visitDocProduct(DocProduct product) {
                        // Skips the matched prefix and the slash after it.
                        return new SeeAlsoLink(product,
                                link.getPath().substring(path.length() + 1),
                                link.getLabel());
                    }

                    public SeeAlsoLink visitDocAddOn(DocAddOn addOn) {
                        return null;
                    }

                    public SeeAlsoLink visitDocCustomToolbox(DocCustomToolbox customToolbox) {
                        return null;
                    }
                });
            }
        }
        return null;
    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    public String getRelativePath() {
        return fRelativePath;
    }

    public String getLabel() {
        return fLabel;
    }

    /**
     * Uses the item's short name rather than the item itself, matching equals, so links on
     * distinct items that share a short name hash and compare alike.
     */
    public int hashCode() {
        return fDocSetItem.getShortName().hashCode() + fLabel.hashCode() + fRelativePath.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof SeeAlsoLink) {
            SeeAlsoLink other = (SeeAlsoLink) obj;
            return fDocSetItem.getShortName().equals(other.fDocSetItem.getShortName())
                    && fLabel.equals(other.fLabel)
                    && fRelativePath.equals(other.fRelativePath);
        } else {
            return false;
        }
    }
}
