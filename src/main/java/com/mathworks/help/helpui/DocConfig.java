package com.mathworks.help.helpui;

import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Map;

/**
 * An interface that defines a document configuration.
 */
public interface DocConfig<T extends Url> {

    /**
     * Gets the search configuration.
     *
     * @return The search configuration
     */
    public SearchConfig getSearchConfig();

    public DocumentationSet getDocumentationSet();
    
    /**
     * Gets the root of the documentation.
     *
     * @return The root
     */
    public DocRoot<T> getDocRoot();

    /**
     * Gets a doc product filter.
     *
     * @return The doc product filter, may be {@code null}
     */
    public ProductFilter getProductFilter();
    
    /**
     * Gets the doc url parser.
     * @return the doc url parser
     */
    public DocUrlParser getDocUrlParser();
    
    public Url.UrlType getUrlType();

    /**
     * A map of navigation rules, indexed by URL type.
     *
     * @return the navigation rules for each URL type
     */
    Map<Url.UrlType, Collection<DocUrlNavigationRule>> getDocUrlNavigationRules();

    /**
     * AbstractDocConfig treats a null result as meaning there is no local doc root.
     */
    DocConfig<FileUrl> toLocalConfig();

    /**
     * Either exception means there is no web form of this config. AbstractDocConfig catches both
     * and uses a null web root.
     */
    DocConfig<WebUrl> toWebConfig() throws MalformedURLException, UnsupportedOperationException;
}
