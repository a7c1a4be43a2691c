package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.facets.FacetableDocSetItem;

/**
 * {@code DocSetItemResolver} for doc center.
 * Resolves index strings as either top-level item names,
 * or product-and-add-on pairs, produced by {@link #toIndexString(DocSetItem)}.
 */
public class DocCenterItemResolver implements DocSetItemResolver {
    private final DocumentationSet fDocSet;

    /**
     * Creates a new {@code DocCenterItemResolver} for the specified doc set
     * @param docSet the doc set in which to resolve items
     */
    public DocCenterItemResolver(DocumentationSet docSet) {
        fDocSet = docSet;
    }

    /**
     * Generates the string that is normally used by the
     * {@link #getDocSetItemByIndexString(String)},
     * {@link #getDocProductByIndexString(String)},
     * and {@link #getFacetItemByIndexString(String)} methods
     * to get a doc set item.
     *
     * @param item the doc set item to identify
     * @return the string that identifies the specified item
     */
    public static String toIndexString(DocSetItem item) {
        // Products map to their short name, add-ons to "parentShortName::addOnShortName", and
        // custom toolboxes to their unique id. The resolver methods below reverse this mapping.
        return item.accept(new IndexStringVisitor());
    }

    @Override
    public DocSetItem getDocSetItemByIndexString(String indexString) {
        DocProduct prod = fDocSet.getProductByShortName(indexString);
        if (prod != null) {
            return prod;
        }

        // Custom toolbox ids contain "::" themselves (for example "3ptoolbox::name"). They must be
        // tried before the string is split, or the split would look for a product named
        // "3ptoolbox".
        DocCustomToolbox customToolbox = fDocSet.getCustomToolboxByUniqueId(indexString);
        if (customToolbox != null) {
            return customToolbox;
        }

        String[] parts = getIndexStringParts(indexString);
        // Only the first two parts are used, so "a::b::c" is treated as product "a" with add-on
        // "b".
        if (parts.length > 1) {
            prod = fDocSet.getProductByShortName(parts[0]);
            if (prod != null) {
                // Returns whatever the product gives for an unknown add-on name, without falling
                // back to the product itself.
                return prod.getAddOnByShortName(parts[1]);
            }
        }

        return null;
    }

    @Override
    public DocProduct getDocProductByIndexString(String indexString) {
        String[] parts = getIndexStringParts(indexString);
        // For "prod::addon" this returns prod. A null index string becomes a lookup of the product
        // named "".
        return fDocSet.getProductByShortName(parts[0]);
    }

    @Override
    public FacetableDocSetItem getFacetItemByIndexString(String indexString) {
        DocProduct prod = fDocSet.getProductByShortName(indexString);
        if (prod != null) {
            return prod;
        }

        DocCustomToolbox customToolbox = fDocSet.getCustomToolboxByUniqueId(indexString);
        if (customToolbox != null) {
            return customToolbox;
        }

        String[] parts = getIndexStringParts(indexString);
        if (parts.length > 1) {
            // An add-on string facets as its parent product, never as the add-on itself.
            return fDocSet.getProductByShortName(parts[0]);
        }

        return null;
    }

    private static String[] getIndexStringParts(String indexString) {
        return indexString == null ? new String[] {""} : indexString.split("::");
    }

    private static class IndexStringVisitor implements DocSetItemVisitor<String> {
        @Override
        public String visitDocProduct(DocProduct product) {
            return product.getShortName();
        }

        @Override
        public String visitDocAddOn(DocAddOn addOn) {
            return addOn.getParentProduct().getShortName() + "::" + addOn.getShortName();
        }

        @Override
        public String visitDocCustomToolbox(DocCustomToolbox customToolbox) {
            return customToolbox.getUniqueId();
        }
    }
}
