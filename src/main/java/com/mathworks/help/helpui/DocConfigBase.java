/*
 * Parses a documentation set from a directory at construction and lets subclasses add further doc
 * set items, such as add-ons and custom toolboxes, to the same builder. It also caches a search
 * configuration. That configuration is built on first request from the directory, the parsed set
 * and the set's language, and it can be dropped so that the next request rebuilds it.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;

import java.io.File;

public class DocConfigBase {
    private final File fDocSetDir;
    /**
     * Kept after construction so that addDocSetItems can add items to the builder that was handed
     * to LocalDocSetParser.
     */
    private final SimpleDocumentationSetBuilder<SimpleDocumentationSet> fDocumentationSetBuilder;
    private final DocumentationSet fDocumentationSet;
    private SearchConfig fSearchConfig;

    public DocConfigBase(File docSetDir, DocLanguage docLanguage) {
        fDocSetDir = docSetDir;
        fDocumentationSetBuilder = SimpleDocumentationSetBuilder.create(ContentFormat.DOC_CENTER_DOC, docLanguage);
        fDocumentationSet = parseDocSet(fDocSetDir, fDocumentationSetBuilder);
    }

    private static DocumentationSet parseDocSet(final File docSetDir,
            final SimpleDocumentationSetBuilder<SimpleDocumentationSet> builder) {
        return new LocalDocSetParser(docSetDir, builder).getDocSet();
    }

    protected final void addDocAddOns(Iterable<InProductDocAddOn> docAddOns) {
        addDocSetItems(docAddOns);
    }

    protected void addDocCustomToolboxes(Iterable<DocCustomToolbox> docCustomToolboxes) {
        addDocSetItems(docCustomToolboxes);
    }

    protected final <U extends DocSetItem> void addDocSetItems(final Iterable<U> items) {
        // Each item is added on its own. A Throwable from one item is reported on standard error
        // and the loop moves on, so one bad item does not block the rest.
        for (DocSetItem item : items) {
            try {
                fDocumentationSetBuilder.addDocSetItem(item);
            } catch (Throwable e) {
                System.err.println("Caught throwable while adding doc set item to doc set builder: " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized together with invalidateSearchConfig so that a rebuild and a reset cannot
     * interleave on the cached field.
     */
    protected synchronized SearchConfig getSearchConfig() {
        if (fSearchConfig == null) fSearchConfig = buildSearchConfig();
        return fSearchConfig;
    }

    protected synchronized void invalidateSearchConfig() {
        fSearchConfig = null;
    }

    private SearchConfig buildSearchConfig() {
        DocLanguage docLanguage = getDocumentationSet().getLanguage();
        return HelpBrowserSearchConfig.create(fDocSetDir, fDocumentationSet, docLanguage);
    }

    protected DocumentationSet getDocumentationSet() {
        return fDocumentationSet;
    }

    public File getDocSetDir() {
        return fDocSetDir;
    }
}
