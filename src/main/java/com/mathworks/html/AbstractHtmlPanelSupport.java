/*
 * Holds the BrowserListeners passed in at construction and forwards new-browser listener
 * registration to it. Subclasses supply the browser's own actions through
 * getBrowserImplementationActions. The static requestNewBrowser asks a listener whether a new
 * browser may open and, if the answer is yes, builds and loads that browser later on the Swing
 * event thread.
 */
package com.mathworks.html;

import javax.swing.SwingUtilities;

/**
 *
 * Base class for {@link HtmlPanelSupport} implementations.
 *
 * Methods in {@link HtmlPanelSupport}  that use {@link BrowserListeners} are implemented here
 *
 */
public abstract class AbstractHtmlPanelSupport
    implements HtmlPanelSupport
{

    private final BrowserListeners fBrowserListeners;

    protected AbstractHtmlPanelSupport(BrowserListeners browserListeners)
    {
        fBrowserListeners = browserListeners;
    }
    
    /**
     * Final, so this public entry point cannot be overridden and always returns whatever the
     * subclass's getBrowserImplementationActions gives.
     */
    public final HtmlActionGroups getBrowserSuppliedActions() {
    	return getBrowserImplementationActions();
    }
    protected abstract HtmlActionGroups getBrowserImplementationActions();
    
    public void setNewBrowserListener(NewBrowserListener listener) {
		fBrowserListeners.setNewBrowserListener(listener);
	}

    public BrowserListeners getBrowserListeners() {
		return fBrowserListeners;
	}
    
	public static void requestNewBrowser(final NewBrowserEvent newBrowserEvent,
			final NewBrowserListener newBrowserListener,
			final HtmlPanelSupportFactory htmlPanelSupportFactory) {

		// Nothing is created when the listener returns false. Otherwise the HtmlPanel is built
		// inside invokeLater, so both its construction and afterNewBrowserCreated run on the event
		// dispatch thread. The requested URL is loaded only after that callback has run.
		if (newBrowserListener.newBrowserRequested(newBrowserEvent)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					final HtmlPanel newBrowser = new HtmlPanel(
							htmlPanelSupportFactory);
					newBrowserListener.afterNewBrowserCreated(newBrowserEvent,
							newBrowser);

					// load requested url if not null
					final Url requestedUrl = newBrowserEvent.getRequestedUrl();
					if (requestedUrl != null) {
						newBrowser.setCurrentLocation(requestedUrl);
					}
				}
			});
		}
	}

}
