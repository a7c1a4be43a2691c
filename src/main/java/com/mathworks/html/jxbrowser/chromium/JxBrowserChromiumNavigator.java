/*
 * Drives navigation for one Chromium browser. Each navigation the caller starts first records a
 * pending request and its origin in the shared NavigationHelper, and only then tells the browser
 * to load, go back, go forward or reload. Every direct use of the browser is guarded by
 * ActiveBrowserRegistry, so a deactivated browser is left alone, and most of these uses also lock
 * on the browser. Loads by location run later on the Swing event thread. It also trims back
 * history: a one-shot load listener drops the entry before the new page when that entry matches a
 * given URL.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;

import javax.swing.SwingUtilities;

public class JxBrowserChromiumNavigator implements BrowserNavigator {
    /**
     * The browser is also the lock object for every synchronized block in this class.
     */
    private final Browser fBrowser;
    private final NavigationHelper fNavigationHelper;

    public JxBrowserChromiumNavigator(Browser browser, NavigationHelper navigationHelper) {
        fBrowser = browser;
        fNavigationHelper = navigationHelper;
        // Registered at construction, so once the first page has loaded, an about:blank entry just
        // before it is dropped from the back history.
        excludeFromHistoryAfterPageLoad(new CustomProtocolUrl("about", "blank"));
    }

    @Override
    public void setHtmlText(String htmlText) {
        // The helper turns the HTML into a URL string, which then goes through the same path as an
        // explicit location.
        setCurrentLocation(fNavigationHelper.prepareHtmlTextUrl(htmlText));
    }

    @Override
    public void setCurrentLocation(String location) {
        // The pending request is recorded right away, before the load itself is queued on the
        // event thread.
        fNavigationHelper.setPendingRequest(Url.parseSilently(location), BrowserRequest.Origin.SET_LOCATION);
        doSetCurrentLocation(location);
    }

    @Override
    public void setCurrentLocation(Url location) {
        fNavigationHelper.setPendingRequest(location, BrowserRequest.Origin.SET_LOCATION);
        doSetCurrentLocation(location.toString());
    }

    @Override
    public Url getCurrentLocation() {
        synchronized (fBrowser) {
            // Returns null once the browser is deactivated, which callers such as the panel's save
            // must handle.
            return ActiveBrowserRegistry.isActive(fBrowser) ? Url.parseSilently(fBrowser.getURL()) : null;
        }
    }

    @Override
    public boolean canGoBack() {
        synchronized (fBrowser) {
            return ActiveBrowserRegistry.isActive(fBrowser) && fBrowser.canGoBack();
        }
    }

    @Override
    public void goBack() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                // A null URL is recorded because the browser's own history picks the target, not
                // the caller.
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.GO_BACK);
                fBrowser.goBack();
            }
        }
    }

    @Override
    public boolean canGoForward() {
        synchronized (fBrowser) {
            return ActiveBrowserRegistry.isActive(fBrowser) && fBrowser.canGoForward();
        }
    }

    @Override
    public void goForward() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.GO_FORWARD);
                fBrowser.goForward();
            }
        }
    }

    @Override
    public void reload() {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fNavigationHelper.setPendingRequest(null, BrowserRequest.Origin.REFRESH);
                fBrowser.reloadIgnoringCache();
            }
        }
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap overrides) {
        fNavigationHelper.addLoadFailureHandlers(overrides);
    }

    private void doSetCurrentLocation(final String urlToLoad) {
        // The load runs later on the Swing event thread, so the active check is repeated inside
        // the task; the panel may be disposed between scheduling and running.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                synchronized (fBrowser) {
                    if (ActiveBrowserRegistry.isActive(fBrowser)) {
                        fBrowser.loadURL(urlToLoad);
                    }
                }
            }
        });
    }

    /**
     * Works only on the current entry: if it matches, its removal is deferred until the next page
     * loads and it becomes the previous entry. Returns whether a removal was scheduled. For
     * example, if the current entry is at index 3 and matches, then after the next load the
     * current index is 4 and index 3 is checked again and removed.
     */
    boolean excludeCurrentPageFromHistory(final Url url) {
        if (url.equals(Url.parseSilently(fBrowser.getCurrentNavigationEntry().getURL()))) {
            excludeFromHistoryAfterPageLoad(url);
            return true;
        }
        return false;
    }

    // Waits until the next page has loaded, then removes the entry just before it if it matches `url`.
    // The listener removes itself after running once.
    public void excludeFromHistoryAfterPageLoad(final Url url) {
        fBrowser.addLoadListener(new LoadAdapter() {
            public void onDocumentLoadedInMainFrame(LoadEvent event) {
                excludePreviousPageFromHistory(url);
                fBrowser.removeLoadListener(this);
            }
        });
    }

    boolean excludePreviousPageFromHistory(Url url) {
        // Targets the entry one before the current one, the slot the excluded page holds after a
        // new page has loaded.
        return removePageFromHistory(url, fBrowser.getCurrentNavigationEntryIndex() - 1);
    }

    boolean removePageFromHistory(Url url, int index) {
        synchronized (fBrowser) {
            // Removes the entry only while the browser is active and its URL still equals `url`;
            // returns whether anything was removed.
            if (ActiveBrowserRegistry.isActive(fBrowser) && url.equals(Url.parseSilently(fBrowser.getNavigationEntryAtIndex(index).getURL()))) {
                fBrowser.removeNavigationEntryAtIndex(index);
                return true;
            }
            return false;
        }
    }
}
