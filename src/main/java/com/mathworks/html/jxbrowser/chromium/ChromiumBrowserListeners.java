/*
 * Connects one BrowserView to the host's BrowserListeners through adapters that turn Chromium
 * load, title, status and request events into host callbacks. The constructor builds the shared
 * pieces: form handler, request adapter, HTML loader and title/page adapter. The owner then calls
 * addBrowserListeners, addNavigationListeners with a navigator, and addSwingListeners. The
 * NavigationHelper methods pass through to those shared pieces, and addLoadFailureHandlers works
 * only after addNavigationListeners has created the load-failure listener.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.TextUrlRequestHandler;
import com.mathworks.html.Url;
import com.mathworks.html.ZoomMouseListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;

public class ChromiumBrowserListeners implements NavigationHelper {

    private final BrowserView fBrowserView;
    private final BrowserListeners fBrowserListeners;

    // Feed requests to the RequestHandlerAdapter
    // and the LoadHtmlHandler
    private final LoadHtmlHandler fLoadHtmlHandler;
    /**
     * Gets the same CustomProtocolFormHandler that addNavigationListeners later registers as a
     * load listener, so both act on one form handler.
     */
    private final RequestHandlerAdapter fRequestHandlerAdapter;

    // Handles form interception to custom protocol
    // and callbacks that render further handled
    // requests
    private final CustomProtocolFormHandler fFormHandler;

    /**
     * Listener that handles both {@code PageListener}s and all title listeners
     */
    private final TitleAndPageChangeAdapter fTitleAndPageChangeAdapter;

    // Listens to a failure to load a URL, and provides request as a response

    private LoadFailureListener fLoadFailureListener;

    ChromiumBrowserListeners(final BrowserView browserView,
                             final BrowserListeners browserListeners) {
        fBrowserView = browserView;
        fBrowserListeners = browserListeners;
        fFormHandler = new CustomProtocolFormHandler();
        fRequestHandlerAdapter = new RequestHandlerAdapter(
            fBrowserListeners.getRequestHandler(), fFormHandler);
        // Bound to this view's browser and shared by the title adapter, the host's request handler
        // chain and prepareHtmlTextUrl.
        fLoadHtmlHandler = new LoadHtmlHandler(browserView.getBrowser());
        fTitleAndPageChangeAdapter = new TitleAndPageChangeAdapter(fBrowserListeners,
                                                                   fLoadHtmlHandler);
    }

    void addBrowserListeners() {
        final Browser browser = fBrowserView.getBrowser();
        final BrowserContext context = browser.getContext();
        browser.addRenderListener(new CrashRecoveryListener());
        browser.addStatusListener(new StatusListenerAdapter(fBrowserListeners.getStatusTextListener()));
        browser.addLoadListener(fTitleAndPageChangeAdapter);
        browser.addTitleListener(fTitleAndPageChangeAdapter);
        browser.setDialogHandler(new DefaultDialogHandler(fBrowserView));
        browser.setPrintHandler(new MWPrintHandler(fBrowserView));
        fBrowserListeners.getRequestHandler().addRequestHandler(new MailToHandler());
        // The zoom listener goes on the context's zoom service rather than on this browser.
        context.getZoomService().addZoomListener(new ZoomManager(context));
    }

    void addSwingListeners(final HtmlActionGroups groups) {
        // Wheel zoom is tied to the panel's ZoomActions group, so this needs the panel's actions
        // and is called after the panel is built.
        fBrowserView.addMouseWheelListener(new ZoomMouseListener(groups.getCustomActionGroup("ZoomActions")));
    }

    void addNavigationListeners(final BrowserNavigator navigator) {
        final Browser browser = fBrowserView.getBrowser();
        browser.addLoadListener(fFormHandler);
        browser.setPopupHandler(new JxBrowserChromiumPopupHandler(fBrowserListeners));
        final NewBrowserLoadHandler newBrowserLoadHandler = new NewBrowserLoadHandler(fBrowserListeners);

        final CertificateHandler certificateErrorHandler = new CertificateHandler(fBrowserView);
        
        // The composite asks these handlers in this order and stops at the first that returns
        // true, so certificate handling comes before new-browser and request handling.
        browser.setLoadHandler(new CompositeLoadHandler(certificateErrorHandler, newBrowserLoadHandler, fRequestHandlerAdapter));

        browser.addLoadListener(fRequestHandlerAdapter);
        // Created here rather than in the constructor because it needs the navigator;
        // addLoadFailureHandlers depends on this having run.
        fLoadFailureListener = new LoadFailureListener(navigator);
        browser.addLoadListener(fLoadFailureListener);

        // Request handlers:
        fLoadHtmlHandler.setFileDir(HtmlPanel.getResourceDirectory());
        // Both handlers join the host's request chain after the MailToHandler that
        // addBrowserListeners adds, provided that method ran first.
        fBrowserListeners.getRequestHandler().addRequestHandler(fLoadHtmlHandler);
        fBrowserListeners.getRequestHandler().addRequestHandler(createTextUrlRequestHandler(navigator));
    }

    private TextUrlRequestHandler createTextUrlRequestHandler(final BrowserNavigator navigator) {
        return new TextUrlRequestHandler(navigator, fLoadHtmlHandler);
    }

    TitleAndPageChangeAdapter getTitleAndPageChangeAdapter() {
        return fTitleAndPageChangeAdapter;
    }

    BrowserListeners getBrowserListeners() {
        return fBrowserListeners;
    }

    @Override
    public Url prepareHtmlTextUrl(final String htmlText) {
        fLoadHtmlHandler.beforeSetHtmlText(); // Must be called before getHtmlTextUrl(...)
        return fLoadHtmlHandler.getHtmlTextUrl(htmlText);
    }

    @Override
    public void setPendingRequest(final Url requestUrl, final BrowserRequest.Origin origin) {
        fRequestHandlerAdapter.setPendingRequest(requestUrl, origin);
    }

    @Override
    public void addLoadFailureHandlers(final LoadFailureHandlerMap loadFailureHandlerMap) {
        fLoadFailureListener.addLoadFailureHandlers(loadFailureHandlerMap);
    }

}
