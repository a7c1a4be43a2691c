package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;

/**
 * Basic implementation of the DocAddOn interface.
 */
public class DocSupportPackage extends AbstractDocSetItem implements DocAddOn {
    /** Parent DocProduct that this DocAddOn is attached to. */
    private final DocProduct fParentProduct;

    /** Legal name of this DocAddOn */
    private final String fLegalName;

    /**
     * Creates a new {@code DocSupportPackage}.
     *
     * @param docSet the containing documentation set
     * @param shortName the short name of this support package
     * @param displayName the long name of this support package
     * @param legalName the legal name of this support package
     * @param helpLocation the HelpLocation of this support package
     * @param parentProduct the parent product containing this support package
     */
    public DocSupportPackage(DocumentationSet docSet, String shortName, String displayName, String legalName, HelpLocation helpLocation, DocProduct parentProduct) {
        super(docSet, shortName, displayName, helpLocation);
        fParentProduct = parentProduct;
        fLegalName = legalName;
    }

    @Override
    public String getLandingPage() {
        // Every support package uses the same fixed landing page, whatever its help location is.
        return "index.html";
    }

    @Override
    public DocProduct getParentProduct() {
        return fParentProduct;
    }

    @Override
    public String getLegalName() {
        return fLegalName;
    }

    @Override
    public <T> T accept(DocSetItemVisitor<T> visitor) {
        // Sends the item to visitDocAddOn, so DocCenterItemResolver builds "parent::shortName" for
        // it. This requires getParentProduct to be non-null.
        return visitor.visitDocAddOn(this);
    }

    @Override
    public DocSetItemType getDocSetItemType() {
        return DocSetItemType.ADD_ON;
    }
}
