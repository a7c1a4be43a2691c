/*
 * One of the browser's load handlers. onLoad passes a page-requested new-window event for the URL
 * to requestNewBrowser, then returns true to cancel the load in this browser. A certificate error
 * never cancels a load here.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;

/**
 * Hands a load that the page opens in a new window (a link with a new-window target) to the
 * panel's new-browser listener, which makes the new browser that loads it; other loads, and all
 * loads while the panel has no new-browser listener, pass on to the next handler.
 */
class NewBrowserLoadHandler implements LoadHandler {
    private final BrowserListeners fBrowserListeners;

    NewBrowserLoadHandler(BrowserListeners browserListeners) {
        fBrowserListeners = browserListeners;
    }

    @Override
    public boolean onLoad(LoadParams params) {
        // Looked up on every load, so a listener set or removed later takes effect at once.
        final NewBrowserListener listener = fBrowserListeners.getNewBrowserListener();
        if (!params.isNewWindow() || listener == null) {
            return false;
        }
        JxBrowserChromiumPanel.requestNewBrowser(new NewBrowserEvent(Url.parseSilently(params.getURL()),
            NewBrowserEvent.NewBrowserType.NEW_WINDOW, NewBrowserEvent.RequestType.PAGE_REQUEST, true), listener);
        // True stops this browser from loading the URL, since the new browser loads it instead.
        return true;
    }

    @Override
    public boolean onCertificateError(CertificateErrorParams params) {
        // False does not cancel the load over the certificate error.
        return false;
    }
}
