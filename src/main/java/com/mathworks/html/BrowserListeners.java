/*
 * One holder per panel for four composite dispatchers and an optional new-browser listener. Each
 * composite implements the interface it collects, so browser code calls one object and that object
 * passes the call to every registered listener in the order they were added. The lists are
 * copy-on-write, so adding or removing a listener while an event is being delivered is allowed and
 * affects only later deliveries.
 */
package com.mathworks.html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners and request handlers of one HTML panel, shared by the panel and its browser
 * support. Each getter returns one object that passes every call on to all that were added to it.
 */
public class BrowserListeners {
    /**
     * Final and created up front, so these getters never return null and everyone who asks shares
     * the same composite.
     */
    private final PageChangedListeners fPageChangedListener = new PageChangedListeners();
    private final StatusTextListeners fStatusTextListener = new StatusTextListeners();
    private final TitleListeners fTitleListener = new TitleListeners();
    private final RequestHandlers fRequestHandler = new RequestHandlers();
    /**
     * Volatile, so a listener set on one thread is seen by the browser's thread without locking;
     * setting a new one replaces the old.
     */
    private volatile NewBrowserListener fNewBrowserListener;

    public PageChangedListeners getPageChangedListener() {
        return fPageChangedListener;
    }

    public StatusTextListeners getStatusTextListener() {
        return fStatusTextListener;
    }

    public TitleListeners getTitleListener() {
        return fTitleListener;
    }

    public RequestHandlers getRequestHandler() {
        return fRequestHandler;
    }

    /** Null until a listener is set; no new browsers are made without one. */
    public NewBrowserListener getNewBrowserListener() {
        return fNewBrowserListener;
    }

    public void setNewBrowserListener(NewBrowserListener listener) {
        fNewBrowserListener = listener;
    }

    public static class PageChangedListeners implements PageChangedListener {
        /**
         * Duplicates are kept: a listener added twice receives every event twice, and remove drops
         * only its first occurrence.
         */
        private final List<PageChangedListener> iListeners = new CopyOnWriteArrayList<PageChangedListener>();

        public void addListener(PageChangedListener listener) {
            iListeners.add(listener);
        }

        public void removeListener(PageChangedListener listener) {
            iListeners.remove(listener);
        }

        @Override
        public void pageChanged(PageChangedEvent event) {
            // An exception thrown by one listener stops delivery to the listeners after it, since
            // nothing here catches it.
            for (PageChangedListener listener : iListeners) {
                listener.pageChanged(event);
            }
        }
    }

    public static class StatusTextListeners implements StatusTextListener {
        private final List<StatusTextListener> iListeners = new CopyOnWriteArrayList<StatusTextListener>();

        public void addListener(StatusTextListener listener) {
            iListeners.add(listener);
        }

        public void removeListener(StatusTextListener listener) {
            iListeners.remove(listener);
        }

        @Override
        public void statusChanged(StatusTextChangedEvent event) {
            // The same fan-out as for page changes: every listener in order, with a thrown
            // exception ending the loop.
            for (StatusTextListener listener : iListeners) {
                listener.statusChanged(event);
            }
        }
    }

    public static class TitleListeners implements HtmlDataListener<String> {
        private final List<HtmlDataListener<String>> iListeners = new CopyOnWriteArrayList<HtmlDataListener<String>>();

        public void addListener(HtmlDataListener<String> listener) {
            iListeners.add(listener);
        }

        public void removeListener(HtmlDataListener<String> listener) {
            iListeners.remove(listener);
        }

        @Override
        public void dataRetrieved(String title) {
            // Each listener gets the same title string, in the order the listeners were added.
            for (HtmlDataListener<String> listener : iListeners) {
                listener.dataRetrieved(title);
            }
        }
    }

    /** Asks the handlers in the order they were added; the first that handles a request ends it. */
    public static class RequestHandlers implements RequestHandler {
        /**
         * There is no way to remove a handler here once it has been added.
         */
        private final List<RequestHandler> iHandlers = new CopyOnWriteArrayList<RequestHandler>();

        public void addRequestHandler(RequestHandler handler) {
            iHandlers.add(handler);
        }

        @Override
        public boolean handleRequest(BrowserRequest request) {
            for (RequestHandler handler : iHandlers) {
                // With handlers A then B, if A returns true then B is never asked; with no
                // handlers added the result is false.
                if (handler.handleRequest(request)) {
                    return true;
                }
            }
            return false;
        }
    }
}
