/*
 * Provides the shared parts of a DocConfig by holding a DocRoot for one URL type and a
 * DocConfigBase, passing search-config calls to the base and URL-type queries to the root.
 * Subclasses supply the local and web doc roots through toLocalConfig and toWebConfig, along with
 * their documentation set and navigation rules. The URL parser is built once, on demand, from
 * those four pieces.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public abstract class AbstractDocConfig<T extends Url, U extends DocConfigBase> implements DocConfig<T> {

    private final DocRoot<T> fDocRoot;
    private final U fDocConfigBase;
    /**
     * Built lazily by getDocUrlParser and null until the first request.
     */
    private DocUrlParser fDocUrlParser;

    protected AbstractDocConfig(DocRoot<T> docRoot, U docConfigBase) {
        fDocRoot = docRoot;
        fDocConfigBase = docConfigBase;
    }

    public synchronized DocUrlParser getDocUrlParser() {
        if (fDocUrlParser == null) fDocUrlParser = buildDocUrlParser();
        return fDocUrlParser;
    }

    protected DocUrlParser buildDocUrlParser() {
        return new DocUrlParser(getLocalDocRoot(), getWebDocRoot(), getDocumentationSet(), getDocUrlNavigationRules());
    }

    public SearchConfig getSearchConfig() {
        return fDocConfigBase.getSearchConfig();
    }

    public void invalidateSearchConfig() {
        fDocConfigBase.invalidateSearchConfig();
    }

    public Url.UrlType getUrlType() {
        return fDocRoot.getUrlType();
    }

    private DocRoot<FileUrl> getLocalDocRoot() {
        final DocConfig docConfig = toLocalConfig();
        return docConfig == null ? null : docConfig.getDocRoot();
    }

    /**
     * A web config that throws either exception is treated as absent, so the parser gets a null
     * web doc root instead of failing.
     */
    private DocRoot<WebUrl> getWebDocRoot() {
        DocConfig docConfig = null;
        try {
            docConfig = toWebConfig();
        } catch (MalformedURLException | UnsupportedOperationException e) {
            // Web config not available; there is no web doc root.
        }
        return docConfig == null ? null : docConfig.getDocRoot();
    }

    @Override
    public DocRoot<T> getDocRoot() {
        return fDocRoot;
    }

    @Override
    public ProductFilter getProductFilter() {
        // No product filter for this configuration.
        return null;
    }

    protected final U getDocConfigBase() {
        return fDocConfigBase;
    }
}
