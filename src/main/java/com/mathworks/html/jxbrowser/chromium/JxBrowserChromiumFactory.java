/*
 * Builds the Chromium-backed HtmlPanelSupport around the single BrowserView each factory holds.
 * buildSupport wires things in a fixed order: browser listeners, navigator, navigation listeners,
 * panel, then Swing listeners on the panel's actions. doWhenPanelCreated reports the panel stored
 * by the last buildSupport call, so buildSupport must run first.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.HtmlPanelSupport;
import com.mathworks.html.HtmlPanelSupportFactory;
import com.mathworks.html.jxbrowser.chromium.logging.JxBrowserChromiumLogger;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.io.File;

public class JxBrowserChromiumFactory implements HtmlPanelSupportFactory {

    static {
        // Runs once when the class loads, before any factory creates a browser.
        JxBrowserChromiumLogger.init();
    }

    private final BrowserView fBrowserView;

    private JxBrowserChromiumPanel fPanel;

    public JxBrowserChromiumFactory() {
        fBrowserView = BrowserViewBuilder.createBrowser();
    }

    /**
     * Takes an already built view and registers it here, because it did not pass through
     * BrowserViewBuilder.createBrowser, which registers the browsers it builds.
     */
    JxBrowserChromiumFactory(BrowserView browserView) {
        fBrowserView = browserView;
        ActiveBrowserRegistry.registerBrowser(browserView.getBrowser());
    }

    @Override
    public synchronized HtmlPanelSupport buildSupport(final BrowserListeners listeners) {
        final ChromiumBrowserListeners chromiumBrowserListeners = new ChromiumBrowserListeners(fBrowserView, listeners);
        chromiumBrowserListeners.addBrowserListeners();
        final JxBrowserChromiumNavigator navigator = new JxBrowserChromiumNavigator(fBrowserView.getBrowser(), chromiumBrowserListeners);
        chromiumBrowserListeners.addNavigationListeners(navigator);
        fPanel = new JxBrowserChromiumPanel(fBrowserView, navigator, chromiumBrowserListeners);
        chromiumBrowserListeners.addSwingListeners(fPanel.getBrowserImplementationActions());
        return fPanel;
    }

    @Override
    public synchronized void doWhenPanelCreated(final HtmlPanelSupportFactory.ComponentCreatedListener componentCreatedListener) {
        // Support is created (locally) as soon as panel is created, so can immediately call back
        componentCreatedListener.panelCreated(fPanel.getComponent());
    }

    /**
     * @param dir the directory to set
     */
    public static void setChromiumDirectory(final File dir) {
        // Stores the absolute path as the Chromium directory preference; dir must not be null.
        BrowserPreferences.setChromiumDir(dir.getAbsolutePath());
    }

}
