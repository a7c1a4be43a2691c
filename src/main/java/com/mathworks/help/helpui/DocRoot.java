package com.mathworks.help.helpui;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * DocRoot class which defines where doc content is and how to get to it.
 */
public abstract class DocRoot<T extends Url> {
  
    /**
     * Used only when a non-null HelpLocation builds its path under the doc root URL.
     */
    private final HelpPathBuilder<T> fHelpPathBuilder;

    protected DocRoot(HelpPathBuilder<T> helpPathBuilder) {
        fHelpPathBuilder = helpPathBuilder;
    }

    /**
     * Build a doc page url relative to this doc root url.
     *
     * @param docPage
     *          The doc page to build a url for, must not be {@code null}
     *
     * @return
     *          The doc page url under this doc root url
     */
    public T buildDocPageUrl(DocPage docPage) {
        return buildUrl(docPage.getHelpLocation(), docPage.getRelativeUrl());
    }

    /**
     * Build the provided relative path string within a given doc set item.
     * <p>
     * If the relative path is {@code null} or empty this method will return
     * the documentation set item's landing page url.
     * </p>
     *
     * @param docSetItem The doc set item for which a URL will be built
     * @param relativePath The path relative to the doc set item root
     * @return The URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildDocSetItemUrl(DocSetItem docSetItem, String relativePath) {
        // In this String overload, a path that is empty or only whitespace falls back to the
        // landing page. The RelativeUrl overload below checks only for null.
        if (relativePath == null || relativePath.trim().isEmpty()) {
            return buildDocSetItemLandingPageUrl(docSetItem);
        }
        return buildUrl(docSetItem, relativePath);
    }

    /**
     * Build the provided relative path within a given documentation set
     * item.
     * <p>
     * If the relative path is {@code null} this method will return the
     * documentation set item's landing page url.
     * </p>
     *
     * @param docSetItem
     *          the documentation set item for which a URL will be built
     *
     * @param relativePath
     *          the URL of the specified content relative to the doc set item root directory
     *
     * @return
     *          the URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildDocSetItemUrl(DocSetItem docSetItem, RelativeUrl relativePath) {
        // Only null falls back to the landing page. Any non-null RelativeUrl is appended as it is.
        return (relativePath == null)
               ? buildDocSetItemLandingPageUrl(docSetItem)
               : buildUrl(docSetItem, relativePath);
    }

    /**
     * Build the provided relative path string in the global content.
     * <p>
     * If the relative path is {@code null} or empty this method will return the global
     * landing page url.
     * </p>
     *
     * @param relativePath The path relative to the doc root
     * @return The URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildGlobalPageUrl(String relativePath) {
        if (relativePath == null || relativePath.trim().isEmpty()) {
            return buildGlobalLandingPageUrl();
        }
        // The cast selects the HelpLocation overload. A null location builds directly from the doc
        // root URL.
        return buildUrl((HelpLocation) null, relativePath);
    }

    /**
     * Build the provided relative path in the global content.
     * <p>
     * If the relative path is {@code null} this method will return
     * the global landing page url.
     * </p>
     *
     * @param relativePath
     *          the path relative to the doc root
     *
     * @return
     *          The URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildGlobalPageUrl(RelativeUrl relativePath) {
        return (relativePath == null)
               ? buildGlobalLandingPageUrl()
               : buildUrl((HelpLocation) null, relativePath);
    }

    /**
     * Build a help location url for a doc set item.
     *
     * @param docSetItem
     *          The doc set item to build a url for, cannot be {@code null}
     *
     * @return
     *          The url of the doc set item's help location under the doc root url
     */
    public T buildHelpLocationUrl(DocSetItem docSetItem) {
        return buildHelpLocationUrl(docSetItem.getHelpLocation());
    }

    /**
     * Build a url for the specified location. If the location is
     * {@code null} the doc root url is returned.
     *
     * @param location The help location, can be {@code null}
     * @return The Url for the location under this doc root.
     */
    public T buildHelpLocationUrl(final HelpLocation location) {
        return buildUrl(location);
    }

    /**
     * Build the landing page url for a doc set item.
     *
     * @param docSetItem
     *            The doc set item for which a URL will be built
     *
     * @return
     *            the URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildDocSetItemLandingPageUrl(DocSetItem docSetItem) {
        return buildDocPageUrl(DocPage.getDocSetItemLandingPage(docSetItem));
    }

    /**
     * Build the global landing page url for this doc root.
     *
     * @return
     *            the URL for this {@link com.mathworks.help.helpui.DocRoot}
     */
    public T buildGlobalLandingPageUrl() {
        return buildDocPageUrl(DocPage.getGlobalLandingPage(getUrlType()));
    }

    /**
     * Build the url of the first search results page for a search string.
     *
     * @param searchString
     *          search string
     *
     * @return
     *          The url for the search request
     */
    public T buildSearchPageUrl(String searchString) {
        // Asks for the first results page, so the resulting URL has no "page" parameter.
        return buildSearchPageUrl(new DocumentationQuery(searchString, ContentFormat.DOC_CENTER_DOC), 1);
    }

    /**
     * Build the url of a search results page for a query.
     *
     * @param query
     *          {@link DocumentationQuery}
     *
     * @param pageNumber
     *          Expected page number
     *
     * @return
     *          The url for the search request
     */
    public T buildSearchPageUrl(DocumentationQuery query, int pageNumber) {
        UrlBuilder<T> urlBuilder = UrlBuilder.fromUrl(getSearchUrl());
        urlBuilder.addParameter("qdoc", query.getFullSearchString());

        // Page 1 is the default and is left out. For example, page 3 adds page=3 after the qdoc
        // parameter.
        if (pageNumber != 1) {
            urlBuilder.addParameter("page", String.valueOf(pageNumber));
        }

        return urlBuilder.toUrl();
    }

    /**
     * A null item is passed on as a null location, so the path is built under the doc root itself.
     */
    private T buildUrl(DocSetItem docSetItem, String ... relativePaths) {
        return buildUrl(docSetItem == null ? null : docSetItem.getHelpLocation(), relativePaths);
    }

    private T buildUrl(DocSetItem docSetItem, RelativeUrl relativePath) {
        return buildUrl(docSetItem == null ? null : docSetItem.getHelpLocation(), relativePath);
    }

    private T buildUrl(HelpLocation helpLocation, String ... relativePaths) {
        UrlBuilder<T> urlBuilder = getHelpLocationUrlBuilder(helpLocation);

        // With no paths, the result is the URL of the help location itself.
        if (relativePaths.length > 0) urlBuilder.append(relativePaths);

        return urlBuilder.toUrl();
    }

    private T buildUrl(HelpLocation helpLocation, RelativeUrl relativePath) {
        UrlBuilder<T> urlBuilder = getHelpLocationUrlBuilder(helpLocation);
        if (relativePath != null) urlBuilder.append(relativePath);
        return urlBuilder.toUrl();
    }

    private UrlBuilder<T> getHelpLocationUrlBuilder(HelpLocation helpLocation) {
        return createDocUrlBuilder(helpLocation);
    }

    /**
     * Gets the {@link com.mathworks.html.RelativeUrl} for the specified URL relative to the doc root.
     *
     * @param docUrl the doc URL to relativize
     *
     * @return The {@link com.mathworks.html.RelativeUrl} for the specified URL relative to the doc root
     */
    protected RelativeUrl getRelativeUrlTo(final Url docUrl) {
        return new ChildUrlRelativizer(getDocRootUrl()).getRelativeUrlTo(docUrl);
    }

    /**
     * Indicates whether the specified URL points to a location under the doc root.
     *
     * @param url the URL to check
     *
     * @return {@code true} if the specified URL points to a location under the doc root
     */
    public boolean isUnderDocRoot(final Url url) {
        return new ChildUrlRelativizer(getDocRootUrl()).isChild(url);
    }

    /**
     * Indicates whether the specified url is a search result page.
     *
     * @param url The url to test.
     * @return If the url is a search result page.
     */
    public boolean isSearchPageUrl(Url url) {
        final Url searchUrl = getSearchUrl();
        if (searchUrl.getType() == url.getType()) {
            // URLs of different types never match. URLs of the same type match when their
            // difference does not include the BASE part, so parameters such as qdoc or page do not
            // affect the result.
            return !(searchUrl.diffTo(url).contains(Url.UrlPart.BASE));
        }
        return false;
    }

    /**
     * Indicates whether the specified url is the global landing page.
     *
     * @param url The url to test.
     * @return If the url is the global landing page.
     */
    private boolean isGlobalLandingPage(final Url url) {
        final Url globalUrl = buildGlobalLandingPageUrl();
        // Unlike isSearchPageUrl, this does not compare URL types before calling diffTo.
        return !(globalUrl.diffTo(url).contains(Url.UrlPart.BASE));
    }

    /**
     * Gets the relative type of a URL.
     *
     * @param url
     *          the URL to categorize
     *
     * @return the relative Doc URL type
     */
    public DocUrlType getDocUrlType(final Url url) {
        // The order matters. A URL that passes the search page test is reported as SEARCH even if
        // it would also match the global landing page.
        if (isSearchPageUrl(url)) {
            return DocUrlType.SEARCH;
        } else if (isGlobalLandingPage(url)) {
            return DocUrlType.GLOBAL_LANDING_PAGE;
        } else {
            return DocUrlType.CONTENT;
        }
    }

    /**
     * A null location gives the doc root URL. Otherwise the location builds its help path under
     * the root using fHelpPathBuilder.
     */
    private UrlBuilder<T> createDocUrlBuilder(HelpLocation helpLocation) {
        final T urlPrefix = getDocRootUrl();

        return (helpLocation == null)
               ? UrlBuilder.fromUrl(urlPrefix)
               : UrlBuilder.fromUrl(helpLocation.buildHelpPath(urlPrefix, fHelpPathBuilder));
    }

    /**
     * Gets the url of the root directory of the documentation.
     *
     * @return the root url
     */
    protected abstract T getDocRootUrl();

    protected abstract T getSearchUrl();

    public Url.UrlType getUrlType() {
        // Recomputed from the doc root URL on every call.
        return getDocRootUrl().getType();
    }

    /**
     * A null language gives null. Underscores become hyphens; for example, a directory "ab_CD"
     * gives "ab-CD".
     */
    static String getLanguageParameter(final DocLanguage docLanguage) {
        if (docLanguage == null) {
            return null;
        } else {
            return docLanguage.getDirectory().replaceAll("_", "-");
        }
    }
}
