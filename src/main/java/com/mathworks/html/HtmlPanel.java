/*
 * Displays HTML by handing rendering, navigation, scripting, printing and find to an
 * HtmlPanelSupport built by a factory, and shows it inside an HtmlPanelOverlayPanel that
 * getComponent returns. The constructor passes a BrowserListeners object to the factory, so
 * listeners and request handlers added later through this panel are held in the same object the
 * support was built with. After construction it schedules, on the event dispatch thread, a hook
 * that adds a basic action state manager and refreshes every registered manager on each page
 * change. A navigation flag, once cleared by disableNavigation, blocks back, forward and reload
 * and strips navigation actions from current and later action sets.
 */
package com.mathworks.html;

import com.mathworks.html.jxbrowser.JxBrowserFactory;
import com.mathworks.html.jxbrowser.chromium.JxBrowserChromiumFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * HtmlPanel is a component for displaying HTML.
 */

public final class HtmlPanel implements HtmlComponent
{
    /**
     * Chooses the factory in getImplementorFactory: CHROMIUM maps to the Chromium factory, and any
     * other value, including JXBROWSER, to the default JxBrowser factory.
     */
    static public enum BrowserType {JXBROWSER, CHROMIUM}
    /**
     * Shared by all panels; null until setResourceDirectory is called or getResourceDirectory
     * creates the default directory under the system temp directory.
     */
    private static File sResourceDir = null;

    private final HtmlPanelSupport      fSupport;
    private final HtmlPanelOverlayPanel fLayeredPane;
    /**
     * Filled by addHtmlActionStateManager and by the panel-created hook; each manager is asked to
     * refresh its actions on every page change.
     */
    private final List<HtmlActionStateManager> fStateManagers = new LinkedList<HtmlActionStateManager>();
    /**
     * Created at field initialization, before the constructor body, so it can be handed to
     * buildSupport; all add and remove listener methods below operate on this object.
     */
    private final BrowserListeners fBrowserListeners = new BrowserListeners();
    /**
     * Null until setActions is called; updateActionStates, dispose and disableNavigation each
     * check for null before using it.
     */
    private HtmlActions                 fActions;
    /**
     * Only stored and returned; nothing in this class navigates to it.
     */
    private String                      fHomeUrl = null;
    private HtmlContextMenuBuilder       fHtmlContextMenuBuilder;

    /**
     * Starts true and is set false only by disableNavigation; nothing sets it back.
     */
    private boolean                     fNavigationEnabled = true;

    /**
     * Creates an HTML panel that uses JXBrowser to provide HTML rendering support.
     */
    public HtmlPanel()
    {
        this(BrowserType.JXBROWSER);
    }

    /**
     * Creates an HTML panel that uses the specified browser to provide HTML rendering support.
     *
     * @param browserType The type of browser to use.
     */
    public HtmlPanel(BrowserType browserType)
    {
        this(getImplementorFactory(browserType));
    }
    
    /**
     * Creates an HTML panel whose rendering support is built by the given factory.
     * @param supportFactory The factory that builds the browser support.
     */
    public HtmlPanel(HtmlPanelSupportFactory supportFactory)
    {
        // Builds the support first, since the context menu handler and the overlay panel below
        // both need it.
        fSupport = supportFactory.buildSupport(fBrowserListeners);
        fSupport.setContextMenuHandler(new HtmlPanelContextMenuHandler(this));
        // These are file types for which the HtmlPanel should NOT be used.
        addRequestHandler(new FileExtensionHandler("pdf", "doc", "docx", "c", "cpp", "xls", "xlsx"));
        addRequestHandler(new FileContentsRequestHandler(this));
        // Default menu builder; setHtmlContextMenuBuilder can replace it later.
        fHtmlContextMenuBuilder = new DefaultContextMenuBuilder();
        // The overlay pane puts the support's component in its default layer; getComponent returns
        // this pane, not the raw browser component.
        fLayeredPane = new HtmlPanelOverlayPanel(fSupport);

        // Action state tracking is registered later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The factory decides when the listener fires, so action state tracking may start
                // some time after the constructor has returned.
                supportFactory.doWhenPanelCreated(new UpdateActionStatesListener());
            }
        });
    }

    private class UpdateActionStatesListener implements HtmlPanelSupportFactory.ComponentCreatedListener
    {
        @Override
        public void panelCreated(Component c)
        {
            // Each panelCreated call adds a new basic manager bound to this panel; the component
            // argument is not used.
            fStateManagers.add(new BasicHtmlActionStateManager(HtmlPanel.this));
            // Recomputes action enablement from this panel after every page change.
            addPageChangedListener(new PageChangedListener()
            {
                public void pageChanged(PageChangedEvent event)
                {
                    updateActionStates();
                }
            });
        }
    }

    private void updateActionStates()
    {
        HtmlActions actions = getActions();
        // No refresh happens while setActions has never been called, since there are no actions to
        // update.
        if (actions != null) {
            for (HtmlActionStateManager manager : fStateManagers) {
                manager.updateActionStates(actions);
            }
        }
    }

    static HtmlPanelSupportFactory getImplementorFactory(BrowserType browserType) {
        // A null browserType throws NullPointerException from the switch.
        switch ( browserType) {
            case CHROMIUM:
                return new JxBrowserChromiumFactory();
            default:
                return new JxBrowserFactory();
        }
    }

    public HtmlPanelOverlayPanel getOverlayPanel() {
        return fLayeredPane;
    }

    public FindInPageHandler createDefaultFindInPageHandler() {
        // Each call builds a new handler bound to this panel's overlay pane.
        return new HtmlPanelFindInPageHandler(fLayeredPane, this);
    }

    /**
     * @return the currently active browser type
     */
    public BrowserType getBrowserType() {
        return fSupport.getBrowserType();
    }

    public JComponent getComponent()
    {
        return fLayeredPane;
    }

    public boolean isInitialized() {
        return fSupport.isInitialized();
    }

    public void setCurrentLocation(String url)
    {
        try {
            // Tries to parse first so well-formed strings use the Url overload; on
            // MalformedURLException the raw string goes through HtmlUtils.correctUrl and is set
            // directly on the navigator.
            setCurrentLocation(Url.parse(url));
        } catch (MalformedURLException e) {
            fSupport.getNavigator().setCurrentLocation(HtmlUtils.correctUrl(url));
        }
    }

    public void setCurrentLocation(Url uri) {
        fSupport.getNavigator().setCurrentLocation(uri);
    }

    public void setHtmlText(String html)
    {
        // A null string is ignored instead of being passed to the navigator; an empty string is
        // still loaded.
        if (html != null) {
            fSupport.getNavigator().setHtmlText(html);
        }
    }

    public String getCurrentLocation()
    {
        Url location = fSupport.getNavigator().getCurrentLocation();
        // Returns an empty string rather than null when the navigator has no location.
        return location == null ? "" : location.toString();
    }

    public String getTitle()
    {
        return fSupport.getTitle();
    }

    public void executeScript(String script)
    {
        // A null handler means the script runs with no result delivered back.
        executeScript(script, null);
    }

    public void executeScript(String script, HtmlDataListener<String> finalHandler)
    {
        fSupport.executeScript(script, finalHandler);
    }

    public boolean canGoBack()
    {
        // Reports false whenever navigation is disabled, whatever the history holds, so it agrees
        // with goBack, which then does nothing.
        return fNavigationEnabled && fSupport.getNavigator().canGoBack();
    }

    public void goBack()
    {
        if (fNavigationEnabled) {
            fSupport.getNavigator().goBack();
        }
    }

    public boolean canGoForward()
    {
        return fNavigationEnabled && fSupport.getNavigator().canGoForward();
    }

    public void goForward()
    {
        if (fNavigationEnabled) {
            fSupport.getNavigator().goForward();
        }
    }

    public void reload()
    {
        // Reload counts as navigation too and is ignored once navigation is disabled.
        if (fNavigationEnabled) {
            fSupport.getNavigator().reload();
        }
    }

    /**
     * Sets the URL of the home page.
     *
     * @param homeUrl
     *            The new URL of the home page
     */
    public void setHomeUrl(String homeUrl) {
        fHomeUrl = homeUrl;
    }

    /**
     * @return the home URL
     */
    public String getHomeUrl() {
        return fHomeUrl;
    }

    public void getSelectedText(final HtmlDataListener<String> listener)
    {
        // Wraps the caller's listener so the browser's raw selection has its whitespace corrected
        // by SelectedTextUtils before delivery.
        HtmlDataListener<String> browserListener = new HtmlDataListener<String>() {
            @Override
            public void dataRetrieved(String text)
            {
                String result = SelectedTextUtils.correctSelectedTextWhitespace(text);
                listener.dataRetrieved(result);
            }
        };

        fSupport.getSelectedText(browserListener);
    }

    public String getHtmlText()
    {
        return fSupport.getHtmlText();
    }
    
    public boolean isPrintingSupported() {
        return fSupport.isPrintingSupported();
    }

    public void print(HtmlDataListener<Boolean> completedHandler)
    {
        fSupport.print(completedHandler);
    }
    
    public void saveAs(File saveFile)
    {
        fSupport.saveAs(saveFile);
    }

    public void dispose()
    {
        // Actions are disposed before the support, and skipped if setActions was never called.
        if (fActions != null) {
            fActions.dispose();
        }
        fSupport.dispose();
    }

    public void addPageChangedListener(PageChangedListener listener)
    {
        fBrowserListeners.getPageChangedListener().addListener(listener);
    }

    public void removePageChangedListener(PageChangedListener listener)
    {
        fBrowserListeners.getPageChangedListener().removeListener(listener);
    }

    public void addStatusTextListener(StatusTextListener listener)
    {
        fBrowserListeners.getStatusTextListener().addListener(listener);
    }
    
    public void removeStatusTextListener(StatusTextListener listener)
    {
        fBrowserListeners.getStatusTextListener().removeListener(listener);
    }

    @Override
    public void addTitleChangedListener(HtmlDataListener<String> listener) {
        fBrowserListeners.getTitleListener().addListener(listener);
    }

    @Override
    public void removeTitleChangedListener(HtmlDataListener<String> listener) {
        fBrowserListeners.getTitleListener().removeListener(listener);
    }

    public void disableNavigation() {
        // Clearing the flag makes later setActions calls strip navigation actions as well; the
        // actions already installed are stripped right here.
        fNavigationEnabled = false;
        if (fActions != null) {
            fActions.removeNavigationActions();
        }
    }

    public void addRequestHandler(RequestHandler requestHandler) {
        fBrowserListeners.getRequestHandler().addRequestHandler(requestHandler);
    }

    /**
     * Set the implementation of the action buttons and menu items used in this HtmlActions.
     */
    public void setActions(HtmlActions actions) {
        // Actions installed after disableNavigation lose their navigation entries before being
        // stored, keeping them consistent with the disabled panel.
        if (!fNavigationEnabled && (actions != null) ) {
            actions.removeNavigationActions();
        }
        fActions = actions;
    }

    /**
     * Returns the implementation of the action buttons and menu items used in this HtmlActions.
     */
    public HtmlActions getActions() {
        return fActions;
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        return fSupport.getBrowserSuppliedStandardActions();
    }

    public HtmlActionGroups getBrowserSuppliedActions() {
        return fSupport.getBrowserSuppliedActions();
    }

    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return fHtmlContextMenuBuilder;
    }

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fHtmlContextMenuBuilder = builder;
    }

    public void findInPage(String text, Collection<FindOption> optionList, HtmlDataListener<Boolean> finalHandler) {
        HtmlFindInPage findInPage = fSupport.getFindInPage();
        // If the support has no find implementation the call does nothing and finalHandler is
        // never invoked.
        if (findInPage != null) {
            findInPage.find(text, optionList, finalHandler);
        }
    }

    public void addHtmlActionStateManager(HtmlActionStateManager manager) {
        fStateManagers.add(manager);
    }

    /**
     * Both resource directory methods lock the class object, so a directory set here is seen by
     * later getResourceDirectory calls on any thread.
     */
    public static synchronized void setResourceDirectory(File resourceDir) {
        sResourceDir = resourceDir;
    }

    static synchronized public File getResourceDirectory() {
        // Lazily defaults to an mw_htmlpanel subdirectory of java.io.tmpdir; if it neither exists
        // nor can be created, the field stays null, null is returned, and the next call tries
        // again.
        if (sResourceDir == null) {
            File tempDir = new File(System.getProperty("java.io.tmpdir"));
            File resourceDir = new File(tempDir, "mw_htmlpanel");
            if (resourceDir.exists() || resourceDir.mkdirs()) {
                sResourceDir = resourceDir;
            }
        }
        return sResourceDir;
    }

    @Deprecated
    public void setPopupWindowListener(final PopupWindowListener popupListener) {
        // Adapts the old popup listener: every new browser request is allowed, and the container
        // that popupListener builds for the new panel is made visible and returned.
        setNewBrowserListener(new NewBrowserListener() {
            @Override
            public boolean newBrowserRequested(NewBrowserEvent event) {
                return true;
            }

            @Override
            public Container afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel) {
                Container container = popupListener.createPopupComponent(htmlPanel);
                container.setVisible(true);
                return container;
            }
        });
    }

    public void setNewBrowserListener(NewBrowserListener popupListener) {
        fSupport.setNewBrowserListener(popupListener);
    }

    public void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlerMap) {
        fSupport.getNavigator().addLoadFailureHandlers(loadFailureHandlerMap);
    }

    @Override
    public HtmlComponentIdentifier getId() {
        return fSupport.getId();
    }
}
