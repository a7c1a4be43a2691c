package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;

/**
 * Holds the four values shared by every doc set item. The fields are final and set only in the
 * constructor, so an item never changes after it is created. Values are stored as given, with no
 * null checks.
 */
public abstract class AbstractDocSetItem implements DocSetItem {
    /** The documentation set this item belongs to */
    protected final DocumentationSet fDocSet;

    /** The short name of this item (applies to products and add-ons) */
    protected final String fShortName;

    /** The user-friendly display name of this item (applies to products and add-ons) */
    protected final String fDisplayName;

    /** The primary help location for this item (applies to products and add-ons) */
    protected final HelpLocation fHelpLocation;

    /**
     * Creates a new {@link AbstractDocSetItem}
     *
     * @param docSet the containing documentation set
     * @param shortName the short name of this item
     * @param displayName the display name of this item
     * @param helpLocation the primary help location of this item
     */
    public AbstractDocSetItem(DocumentationSet docSet, String shortName, String displayName, HelpLocation helpLocation) {
        fDocSet = docSet;
        fShortName = shortName;
        fDisplayName = displayName;
        fHelpLocation = helpLocation;
    }

    @Override
    public DocumentationSet getDocSet() {
        return fDocSet;
    }

    @Override
    public String getShortName() {
        return fShortName;
    }

    @Override
    public String getDisplayName() {
        return fDisplayName;
    }

    @Override
    public HelpLocation getHelpLocation() {
        return fHelpLocation;
    }
}
