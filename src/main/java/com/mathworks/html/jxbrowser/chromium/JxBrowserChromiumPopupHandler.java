/*
 * Handles popup windows that page content opens. handlePopup stores the popup URL and returns this
 * object as the container. The next insertBrowser call then wraps the new Browser in a view and
 * factory and asks the shared support for a new panel, but only if a NewBrowserListener is
 * registered. The wrapping listener passes both callbacks to the original one, then sizes and
 * shows whatever container comes back. The two calls must run in that order, because fUrl carries
 * state from one to the other.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Container;
import java.awt.Rectangle;

class JxBrowserChromiumPopupHandler implements PopupHandler, PopupContainer {

    /**
     * Holds the URL from the latest handlePopup until the following insertBrowser uses it.
     */
    private Url fUrl;
    private final BrowserListeners fBrowserListeners;

    JxBrowserChromiumPopupHandler(BrowserListeners listeners) {
        fBrowserListeners = listeners;
    }

    public PopupContainer handlePopup(PopupParams params) {
        fUrl = Url.parseSilently(params.getURL());
        return this;
    }

    public void insertBrowser(Browser browser, Rectangle initialBounds) {
        // With no NewBrowserListener registered, no panel is requested for the popup browser.
        if (fBrowserListeners.getNewBrowserListener() != null) {
            final JxBrowserChromiumFactory browserFactory = new JxBrowserChromiumFactory(new BrowserView(browser));
            final NewBrowserEvent event = new NewBrowserEvent(fUrl, NewBrowserEvent.NewBrowserType.POPUP_WINDOW, NewBrowserEvent.RequestType.PAGE_REQUEST, false);
            AbstractHtmlPanelSupport.requestNewBrowser(event, new PopupContainerListener(fBrowserListeners.getNewBrowserListener(), initialBounds), browserFactory);
        }
    }

    private static class PopupContainerListener implements NewBrowserListener {

        private final NewBrowserListener iOriginalListener;
        private final Rectangle iBounds;

        private PopupContainerListener(NewBrowserListener originalListener, Rectangle bounds) {
            iOriginalListener = originalListener;
            // Usable bounds are kept: (200, 150, 800, 600) stays as given. (0, 0, 100, 100), or
            // any bounds with zero width or height, becomes 50, 50, 650, 400.
            iBounds = isDefaultPopupBounds(bounds) ? new Rectangle(50, 50, 650, 400) : bounds;
        }

        @Override
        public boolean newBrowserRequested(NewBrowserEvent event) {
            return iOriginalListener.newBrowserRequested(event);
        }

        @Override
        public Container afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel) {
            final Container newContainer = iOriginalListener.afterNewBrowserCreated(event, htmlPanel);
            // A null container means the original listener supplied none; it is returned unchanged
            // without sizing.
            if (newContainer != null) {
                newContainer.setBounds(iBounds);
                newContainer.setVisible(true);
            }
            return newContainer;
        }
    }

    // Missing, empty or placeholder bounds (such as x=0 with a 100x100 size) are treated as defaults
    // and replaced with 50, 50, 650, 400.
    private static boolean isDefaultPopupBounds(Rectangle bounds) {
        if (bounds == null) return true;

        return (bounds.width == 0 || bounds.height == 0) || (bounds.x == 0 && bounds.width == 100 && bounds.height == 100);
    }
}
