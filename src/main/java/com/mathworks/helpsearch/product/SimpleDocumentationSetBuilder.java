/*
 * Builds a SimpleDocumentationSet by routing each added item through a visitor that files it by
 * kind. Products and custom toolboxes go into the set's maps, and add-ons are attached to their
 * parent product already in the set, so a product must be added before any of its add-ons. The
 * builder hands back the same set it fills.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;

public class SimpleDocumentationSetBuilder<T extends SimpleDocumentationSet> implements
        DocumentationSetBuilder<T> {

    private final T fDocumentationSet;
    private final DocSetItemVisitor<DocSetItem> fDocSetItemVisitor;

    protected SimpleDocumentationSetBuilder(T docSet) {
        fDocumentationSet = docSet;
        fDocSetItemVisitor = new AddDocSetItemVisitor();
    }

    public static SimpleDocumentationSetBuilder<SimpleDocumentationSet> create() {
        // Defaults to Doc Center format in English.
        return create(ContentFormat.DOC_CENTER_DOC, DocLanguage.ENGLISH);
    }

    public static SimpleDocumentationSetBuilder<SimpleDocumentationSet> create(final ContentFormat format, final DocLanguage language) {
        return new SimpleDocumentationSetBuilder<SimpleDocumentationSet>(
                new SimpleDocumentationSet(format, language));
    }

    @Override
    public void addDocSetItem(final DocSetItem docSetItem) {
        // The item calls the visitor method for its own kind, which picks the map or parent it is
        // filed under.
        docSetItem.accept(fDocSetItemVisitor);
    }

    @Override
    public T toDocumentationSet() {
        return fDocumentationSet;
    }

    private class AddDocSetItemVisitor implements DocSetItemVisitor<DocSetItem> {
        @Override
        public DocSetItem visitDocProduct(final DocProduct product) {
            fDocumentationSet.addToProductMap(product);
            return product;
        }

        @Override
        public DocSetItem visitDocAddOn(final DocAddOn addOn) {
            // This check and the next run only when assertions are enabled.
            final DocProduct parentProduct = addOn.getParentProduct();
            assert (parentProduct != null) : "Parent product for DocAddOn " + addOn.getDisplayName() + " is null.";

            // Finds the parent by short name in the set, so the add-on is attached to the product
            // instance the set holds rather than to the add-on's own reference.
            final DocProduct docProduct = fDocumentationSet.getProductByShortName(parentProduct.getShortName());
            assert (docProduct != null) : "Parent product " + parentProduct.getDisplayName() + " for DocAddOn " + addOn.getDisplayName() + " not found in doc set.";

            // Add-ons enter no map of the set; they are found later only through the add-on scan
            // in getDocSetItemByShortName.
            docProduct.addDocAddOn(addOn);
            return addOn;
        }

        @Override
        public DocSetItem visitDocCustomToolbox(final DocCustomToolbox customToolbox) {
            fDocumentationSet.addToCustomToolboxMap(customToolbox);
            return customToolbox;
        }
    }
}
