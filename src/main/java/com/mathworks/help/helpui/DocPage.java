/*
 * Pairs a page's URL, relative to a help location, with the doc set item and help location it lies
 * under. The factory methods build two kinds of landing page. An item's landing page falls back to
 * index.html. The global landing page has a null item and a null location.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

/**
 * A page of the documentation: the doc set item it belongs to (null for global pages), its URL
 * relative to the item's help location, and that help location.
 */
public class DocPage {
    /**
     * Fallback page name, used when an item names no landing page and for the global page under
     * file URLs.
     */
    static final String LANDING_PAGE = "index.html";

    private final DocSetItem fDocSetItem;
    private final RelativeUrl fRelativeUrl;
    private final HelpLocation fHelpLocation;

    public DocPage(DocSetItem docSetItem, RelativeUrl relativeUrl) {
        // The location is taken from the item, so a null item gives a null location and the page
        // resolves against the doc root.
        this(docSetItem, relativeUrl, docSetItem == null ? null : docSetItem.getHelpLocation());
    }

    public DocPage(DocSetItem docSetItem, RelativeUrl relativeUrl, HelpLocation helpLocation) {
        fDocSetItem = docSetItem;
        fRelativeUrl = relativeUrl;
        fHelpLocation = helpLocation;
    }

    /** The item's landing page, or its index.html when it names none. */
    public static DocPage getDocSetItemLandingPage(DocSetItem docSetItem) {
        final String landingPage = docSetItem.getLandingPage();
        return new DocPage(docSetItem, RelativeUrl.fromString(landingPage == null ? LANDING_PAGE : landingPage));
    }

    /** index.html under a local doc root; the root itself on the web. */
    public static DocPage getGlobalLandingPage(Url.UrlType urlType) {
        return new DocPage(null, RelativeUrl.fromString(urlType == Url.UrlType.FILE ? LANDING_PAGE : ""));
    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    public RelativeUrl getRelativeUrl() {
        return fRelativeUrl;
    }

    /** Null for a page directly under the doc root. */
    public HelpLocation getHelpLocation() {
        return fHelpLocation;
    }
}
