package com.mathworks.help.helpui;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;
import com.mathworks.html.UrlVisitor;
import com.mathworks.html.WebUrl;

import java.io.File;

/**
 * Sends each page change to a handler. File URLs that match the doc root's search page, or the
 * alternate template page, go to handleSearchPage. Every other URL goes to handleOtherPage.
 */
public abstract class AbstractDocSearchPageChangedListener implements PageChangedListener {

    private class DocSearchUrlVisitor implements UrlVisitor {

        public void visitFileUrl(final FileUrl urlObject) {
            if (getDocRoot().isSearchPageUrl(urlObject) || isAlternateSearchPage(urlObject)) {
                handleSearchPage(urlObject);
            } else {
                handleOtherPage(urlObject);
            }
        }

        /*
         * A resolvable doc page named searchresults.html inside a "templates" directory is also
         * treated as a search page.
         */
        private boolean isAlternateSearchPage(final FileUrl urlObject) {
            boolean alternateSearchPage = false;
            // Only pages the doc URL parser can resolve are checked. Both name comparisons ignore
            // case.
            if (fDocConfig.getDocUrlParser().resolve(urlObject) != null) {
                final File file = urlObject.getFile();
                alternateSearchPage =
                        file.getName().equalsIgnoreCase("searchresults.html")
                                && file.getParentFile().getName().equalsIgnoreCase("templates");
            }
            return alternateSearchPage;
        }

        public void visitWebUrl(final WebUrl urlObject) {
            handleOtherPage(urlObject);
        }

        public void visitCustomProtocolUrl(final CustomProtocolUrl urlObject) {
            handleOtherPage(urlObject);
        }
    }

    /** The current doc configuration */
    private final DocConfig<FileUrl> fDocConfig;

    protected AbstractDocSearchPageChangedListener(final DocConfig<FileUrl> docConfig) {
        fDocConfig = docConfig;
    }

    /**
     * Events that are null, or that have no new URL, are ignored. A new visitor is created for
     * each event.
     */
    public void pageChanged(final PageChangedEvent event) {
        if (event != null) {
            final Url url = event.getNewUrl();
            if (url != null) {
                url.accept(new DocSearchUrlVisitor());
            }
        }
    }

    /**
     * Method which will be called when a search page is loaded, after it is loaded.
     *
     * @param searchPageUrl
     *            The new URL being loaded
     */
    protected abstract void handleSearchPage(FileUrl searchPageUrl);
    
    /**
     * Method which will be called when an "other" page (non-search) is loaded, after it is loaded.
     *
     * @param url
     *            The new page being loaded
     */
    protected abstract void handleOtherPage(Url url);

    private DocRoot<FileUrl> getDocRoot() {
        return fDocConfig.getDocRoot();
    }
    
    protected final DocConfig<FileUrl> getDocConfig() {
    	return fDocConfig;
    }
}
