/*
 * Acts as both a title listener and a load listener. The last title is kept in a volatile field,
 * so getTitle can be read from any thread. Each callback looks up the current listener in
 * BrowserListeners when the event arrives.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

/**
 * Tells the panel's title listeners of each new title and its page listeners of each page the main
 * frame finished loading. The page of an HTML text is told with a null URL.
 */
class TitleAndPageChangeAdapter extends LoadAdapter implements TitleListener {
    private final BrowserListeners fBrowserListeners;
    private final LoadHtmlHandler fLoadHtmlHandler;
    /**
     * Empty, not null, until the first title arrives.
     */
    private volatile String fTitle = "";

    TitleAndPageChangeAdapter(BrowserListeners browserListeners, LoadHtmlHandler loadHtmlHandler) {
        fBrowserListeners = browserListeners;
        fLoadHtmlHandler = loadHtmlHandler;
    }

    String getTitle() {
        return fTitle;
    }

    @Override
    public void onTitleChange(TitleEvent event) {
        fTitle = event.getTitle();
        fBrowserListeners.getTitleListener().dataRetrieved(fTitle);
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
        // Subframe loads do not count as page changes.
        if (event.isMainFrame()) {
            final Url url = Url.parseSilently(event.getValidatedURL());
            // isHtmlTextUrl compares the URL with the stored HTML-text files, so listeners see
            // null rather than the file path of a text page.
            fBrowserListeners.getPageChangedListener().pageChanged(
                new PageChangedEvent(fLoadHtmlHandler.isHtmlTextUrl(url) ? null : url));
        }
    }
}
