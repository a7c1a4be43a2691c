package com.mathworks.help.helpui;

import com.mathworks.help.helpui.suggestions.DocSuggestionProtocolHandler;
import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.BasicHtmlActions.BasicHtmlActionLabels;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.DefaultViewSourceHandler;
import com.mathworks.html.FileUrl;
import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.FindPanel;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlPanel.BrowserType;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.SystemBrowserLauncher;
import com.mathworks.html.Url;
import com.mathworks.html.Url.UrlType;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Basic HTML browser component.
 *
 */
public class HelpBrowserComponent {
    private final String fHelpDir;
    private final JPanel fPanel;
    private final HtmlPanel fHtmlComponent;
    private final HelpBrowserDocConfig fDocConfig;
    private final DocUrlNavigationRuleHandler fRuleHandler;
    private FindPanel fFindPanel;

    private static final String F1_PARAM_NAME = "browser";
    private static final String F1_PARAM_VALUE = "F1help";

    /**
     * Creates a help browser component whose home location is given by
     * <tt>helpDir</tt>, without a tool bar. If <tt>helpDir</tt> is a directory,
     * the help browser's home location will be the default page
     * (<tt>index.html</tt>) in that directory. Otherwise, <tt>helpDir</tt> is
     * treated as an index document (e.g., <tt>index.html</tt>).
     * 
     * @param helpDirOrDocIndex
     *            the directory containing the docroot index document, or the
     *            help browser's home page.
     */
    public HelpBrowserComponent(String helpDirOrDocIndex) {
        this(helpDirOrDocIndex, false);
    }

    public HelpBrowserComponent(String helpDirOrDocIndex, boolean showToolBar) {
        this(helpDirOrDocIndex, showToolBar, BrowserType.CHROMIUM, BrowserType.JXBROWSER);
    }

    /**
     * Creates a help browser component whose home location is given by
     * <tt>helpDir</tt>, with or without a tool bar. If <tt>helpDir</tt> is a
     * directory, the help browser's home location will be the default page
     * (<tt>index.html</tt>) in that directory. Otherwise, <tt>helpDir</tt> is
     * treated as an index document (e.g., <tt>index.html</tt>).
     * 
     * @param helpDirOrDocIndex
     *            the directory containing the docroot index document, or the
     *            help browser's home page.
     * @param showToolBar
     *            whether the help browser component should be displayed with a
     *            tool bar.
     */
    public HelpBrowserComponent(String helpDirOrDocIndex, boolean showToolBar, BrowserType... browserTypes) {
        // Swing components must be built on the event dispatch thread. This is checked only when
        // assertions are enabled, so off-thread callers are not stopped in production.
        assert SwingUtilities.isEventDispatchThread() :
                "HelpBrowserComponent must be created on the EDT.";
        // Created first because every later step needs it. This throws
        // UnsupportedOperationException if no browser type can be created.
        fHtmlComponent = createHtmlPanel(browserTypes);
        fHelpDir = helpDirOrDocIndex;

        // A null location or a web address gives no help directory. The component then has no doc
        // config and an empty rule set, so URLs pass through unchanged.
        final File helpDir = getHelpDir(fHelpDir);
        if (helpDir != null) {
            fDocConfig = new HelpBrowserDocConfig(helpDir, new HelpBrowserLocaleHelper());
            // Only FILE rules are used. Web and custom-protocol URLs never get navigation rules
            // here.
            fRuleHandler = new DocUrlNavigationRuleHandler(fDocConfig.getDocUrlNavigationRules().get(Url.UrlType.FILE));
            addHandlersForInstalledDoc(fDocConfig, fHtmlComponent);
        } else {
            fDocConfig = null;
            fRuleHandler = new DocUrlNavigationRuleHandler(Collections.<DocUrlNavigationRule>emptyList());
        }

        // createPanel installs this browser's actions through setActions. The group removal below
        // therefore runs after it.
        fPanel = createPanel(fHtmlComponent, showToolBar);
        fHtmlComponent.getActions().getCustomActionGroups().removeHtmlActionGroup("NewBrowserActions");
        // Must follow the assignment of fPanel, because key bindings are stored in the panel's
        // input and action maps.
        setupKeyBindings();
        fHtmlComponent.getComponent().requestFocusInWindow();
    }

    /**
     * Tries each browser type in order and returns the first one that builds. Any Throwable,
     * including Errors, moves on to the next type. A null or empty array falls back to CHROMIUM,
     * then JXBROWSER.
     */
    private static HtmlPanel createHtmlPanel(BrowserType[] browserTypes) {
        if (browserTypes == null || browserTypes.length == 0) {
            browserTypes = new BrowserType[] {BrowserType.CHROMIUM, BrowserType.JXBROWSER};
        }
        for (BrowserType type : browserTypes) {
            try {
                // Create a HtmlPanel with the specified browser type
                return new HtmlPanel(type);
            } catch (final Throwable t) {
                // Fall through to the next browser type.
            }
        }
        throw new UnsupportedOperationException("Could not create browser.");
    }
    
    /**
     * Returns the directory to use as doc root, or null. A path that is not an existing directory
     * is treated as an index file and its parent is used. For example, "/doc/index.html" gives
     * "/doc". A bare name such as "index.html" has no parent, so this returns null.
     */
    private static File getHelpDir(String helpDirOrIndex) {
        File helpDir = null;
        boolean hasLocalHelp = helpDirOrIndex != null && !HelpBrowserUtils.isWebAddress(helpDirOrIndex);
        if (hasLocalHelp) {
            // helpDirOrIndex can be either a help directory or a doc root index document.
            helpDir = new File(helpDirOrIndex);
            if (!helpDir.isDirectory()) {
                helpDir = helpDir.getParentFile();
            }
        }
        return helpDir;
    }

    /**
     * Only installed (file-based) documentation gets search, suggestion and link-click handling.
     */
    private void addHandlersForInstalledDoc(final DocConfig<FileUrl> docConfig, final HtmlPanel htmlPanel) {
        htmlPanel.addPageChangedListener(new DocSearchPageChangedListener(htmlPanel, docConfig));
        htmlPanel.addRequestHandler(new DocSuggestionProtocolHandler(htmlPanel, docConfig));
        htmlPanel.addRequestHandler(new InstalledLinkClickedHandler());
    }

    private JPanel createPanel(HtmlPanel htmlComponent, boolean showToolBar) {
        // The find handler calls back into this component to show and hide the find panel.
        FindInPageHandler handler = new HelpBrowserFindHandler(this);
        BasicHtmlActions actions = createHelpBrowserActions(htmlComponent, handler);
        htmlComponent.setActions(actions);
        HelpBrowserToolBar toolBar = showToolBar ? createToolBar(actions) : null;
        return createPanel(toolBar, htmlComponent);
    }

    private static BasicHtmlActions createHelpBrowserActions(HtmlComponent iHtmlComponent,
            FindInPageHandler findHandler) {
        BasicHtmlActions actions = new BasicHtmlActions(iHtmlComponent, new HelpBrowserActionLabels());
        actions.setViewSourceHandler(new DefaultViewSourceHandler());

        // With a null handler, no find-in-page handler is set on the actions.
        if (findHandler != null) {
            actions.setFindInPageHandler(findHandler);
        }
        
        return actions;
    }

    /**
     * Actions without a resource key get an empty label rather than null.
     */
    private static class HelpBrowserActionLabels implements BasicHtmlActionLabels {
        @Override
        public String getLabel(StandardHtmlActionId actionId) {
            final String resourceBundleKey = getResourceBundleKey(actionId);
            return resourceBundleKey == null ? "" : HelpBrowserUtils.getString(resourceBundleKey);
        }
        
        private static String getResourceBundleKey(StandardHtmlActionId actionId) {
            switch (actionId) {
            case GO_BACK:
                return "helpbrowser.toolbar.button.back.alttext";
            case GO_FORWARD:
                return "helpbrowser.toolbar.button.forward.alttext";
            case RELOAD:
                return "helpbrowser.toolbar.button.refresh.alttext";
            case HOME:
                return "helpbrowser.toolbar.button.home.alttext";
            case COPY:
                return "helpbrowser.toolbar.button.copy.alttext";
            case PRINT:
                return "helpbrowser.toolbar.button.print.alttext";
            case FIND:
                return "helpbrowser.toolbar.button.find.alttext";
            case VIEW_SOURCE:
                return "helpbrowser.toolbar.button.pagesource.alttext";
            case SAVE_AS:
                return "helpbrowser.toolbar.button.saveas.alttext";
            default:
                // Return null for every other case.
                return null;
            }
        }
    }

    private static HelpBrowserToolBar createToolBar(BasicHtmlActions actions) {
        return new HelpBrowserToolBar(actions, new HelpBrowserComponentHelper());
    }

    private static JPanel createPanel(HelpBrowserToolBar toolBar, HtmlComponent htmlComponent) {
        JPanel panel = new JPanel();
        panel.setName("HelpBrowserPanel");
        panel.getAccessibleContext().setAccessibleName("HelpBrowserPanel");
        panel.setLayout(new BorderLayout());
        // Without a tool bar, the HTML view alone fills the panel.
        if (toolBar != null) {
            panel.add(toolBar.getComponent(), BorderLayout.NORTH);
        }
        panel.add(htmlComponent.getComponent(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Returns the HelpBrowserComponent's encompassing GUI component, a
     * <tt>Component</tt> object. This component contains both the HTML display
     * and the tool bar, if any.
     * 
     * @return the GUI <tt>Component</tt>.
     */
    public Component getComponent() {
        return getPanel();
    }

    JPanel getPanel() {
        return fPanel;
    }

    /**
     * Returns the HelpBrowserComponent's underlying HTML display component, a
     * {@link HtmlComponent} object.
     * 
     * @return the <tt>HtmlComponent</tt>.
     */
    public HtmlComponent getHtmlComponent() {
        return fHtmlComponent;
    }

    /**
     * Displays the page at the specified resource location.
     * 
     * @param resourceLocation
     *            the URL of a resource following an acceptable URL protocol
     *            scheme (e.g., <tt>http:</tt>). Multiple URL protocol schemes
     *            may be supported.
     */
    public void setCurrentLocation(final String resourceLocation) {
        // A null location is ignored, so the current page stays.
        if (resourceLocation == null) {
            return;
        }

        // Only parseable URLs go through the navigation rules. Anything else reaches the native
        // component unchanged.
        try {
            // If this parses as a URL, use the URL variant.
            setCurrentLocation(Url.parse(resourceLocation));
        } catch (MalformedURLException e) {
            // Otherwise, let the native component handle it.
            fHtmlComponent.setCurrentLocation(resourceLocation);
        }
    }

    /**
     * Nothing is loaded if the rules produce no URL.
     */
    public void setCurrentLocation(final Url url) {
        final Url navigationUrl = getNavigationUrl(url);
        if (navigationUrl != null) {
            loadNavigationUrl(navigationUrl);
        }
    }
   
    /**
     * This maps a requested URL to the URL actually loaded, by applying the rules for the URL's
     * doc type. The result can be null. Without a doc config the URL is returned as is.
     */
    private Url getNavigationUrl(final Url requestedUrl) {
        if (requestedUrl != null && fDocConfig != null) {
            final DocUrlType type = fDocConfig.getDocRoot().getDocUrlType(requestedUrl);
            final UrlBuilder requestedUrlBuilder = requestedUrl.toUrlBuilder();
            return fRuleHandler.applyRules(requestedUrlBuilder, type);
        } else {
            return requestedUrl;
        }
    }
  
    private void loadNavigationUrl(final Url url) {
        fHtmlComponent.setCurrentLocation(url);
    }
    
    /**
     * Get the URL that is currently being displayed.
     *
     * @return the current <tt>URL</tt> of the displayed page. If no document is being displayed (e.g.,
     *         HTML-formatted text specified with {@link #setHtmlText(String)} is displayed), then the
     *         empty string is returned.
     */
    public String getCurrentLocation() {
        return getUserVisibleUrl(fHtmlComponent.getCurrentLocation());
    }
    
    /**
     * Returns an empty string when the native location cannot be parsed or maps to no URL. It
     * never returns null.
     */
    private String getUserVisibleUrl(final String urlString) {
        try {
            Url requestedUrl = Url.parse(urlString);
            final Url userUrl = getUserVisibleUrl(requestedUrl);
            if (userUrl == null) {
                return "";
            } else {
                return userUrl.toUrlBuilder().toString();
            }
        } catch (MalformedURLException e) {
            return "";
        }
    }
    
    /**
     * The inverse of getNavigationUrl. It strips rule-added parts so callers see the URL they
     * asked for.
     */
    private Url getUserVisibleUrl(final Url navigationUrl) {
        if (navigationUrl != null && fDocConfig != null) {
            final DocUrlType type = fDocConfig.getDocRoot().getDocUrlType(navigationUrl);
            final UrlBuilder navigationUrlBuilder = navigationUrl.toUrlBuilder();
            return fRuleHandler.removeRules(navigationUrlBuilder, type);
        } else {
            return navigationUrl;
        }
    }
    
    /**
     * Sets the specified text to be the HTML-formatted content displayed by this HTML display component.
     * 
     * @param htmlText
     *            The HTML-formatted text displayed in the HTML panel.
     */
    public void setHtmlText(String htmlText) {
        // Null text is ignored, so the current content stays.
        if (htmlText != null) {
            fHtmlComponent.setHtmlText(htmlText);
        }
    }

    /**
     * Gets the HTML-formatted text of the current page.
     * 
     * @return the HTML-formatted text of the current page.
     */
    public String getHtmlText() {
        return fHtmlComponent.getHtmlText();
    }

    /*
     * Releases the underlying HTML component.
     */
    public void dispose() {
        fHtmlComponent.dispose();
    }

    /**
     * Only one find panel exists at a time. Repeat calls just move focus to its text field.
     */
    void addFindPanel(final FindInPageHandler handler) {
        if (fFindPanel == null) {
            fFindPanel = new FindPanel(getHtmlComponent(), handler);
            // Revalidate and repaint are needed because the panel may already be on screen when
            // the find panel is added.
            getPanel().add(fFindPanel.getComponent(), BorderLayout.SOUTH);
            getPanel().revalidate();
            getPanel().repaint();
            // Escape is bound only while the find panel is open.
            final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            addHtmlPanelKeyBinding(stroke, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    handler.closeFindInPage();
                }
            }, "helpbrowser.close_find");
        }

        fFindPanel.getComponent().requestFocusInWindow();
        fFindPanel.requestFocusInTextField();
    }

    /**
     * This must only run while the find panel is open, because fFindPanel is dereferenced without
     * a null check.
     */
    void removeFindPanel() {
        getPanel().remove(fFindPanel.getComponent());
        fFindPanel = null;
        // Removes the Escape binding added by addFindPanel, so Escape no longer triggers a close.
        final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        removeHtmlPanelKeyBinding(stroke);
        getPanel().revalidate();
        getPanel().repaint();
    }

    private void setupKeyBindings() {
        addHtmlPanelKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), StandardHtmlActionId.FIND);
    }

    /**
     * The binding key is built from the action id, so each action id gets one binding slot.
     */
    private void addHtmlPanelKeyBinding(KeyStroke keyStroke, StandardHtmlActionId actionId) {
        final String bindingKey = "helpbrowser.htmlAction." + actionId.toString();
        addHtmlPanelKeyBinding(keyStroke, new HtmlComponentActionWrapper(actionId), bindingKey);
    }

    /**
     * The action is looked up when the key is pressed, not when it is bound, so it follows any
     * later setActions. A missing action makes the key do nothing.
     */
    private class HtmlComponentActionWrapper extends AbstractAction {
        private final StandardHtmlActionId iActionId;
        
        private HtmlComponentActionWrapper(StandardHtmlActionId actionId) {
            iActionId = actionId;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Action action = getHtmlComponent().getActions().getBasicActions().get(iActionId);
            if (action != null) {
                action.actionPerformed(e);
            }
        }
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while focus is anywhere inside the
     * panel, including the find field.
     */
    private void addHtmlPanelKeyBinding(KeyStroke keyStroke, Action action, Object bindingKey) {
        getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, bindingKey);
        getPanel().getActionMap().put(bindingKey, action);
    }

    private void removeHtmlPanelKeyBinding(KeyStroke keyStroke) {
        final InputMap inputMap = getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The binding key must be read before the stroke is removed, or the matching action could
        // not be found.
        final Object bindingKey = inputMap.get(keyStroke);
        inputMap.remove(keyStroke);
        getPanel().getActionMap().remove(bindingKey);
    }

    /**
     * Displays the help page associated with the specified topic and map within
     * the Help Browser window as context-sensitive help. If the topic cannot be
     * found, the browser will display the error message instead.
     * 
     * @param mapKey
     *            The map key of a requested topic.
     * @param topic
     *            An identifying string that maps to a URI.
     */
    public void displayCsh(final String mapKey, final String topic) {
        displayTopic(mapKey, topic, true);
    }

    /**
     * Displays the help page associated with the specified topic and map within
     * the Help Browser window. If the topic cannot be found, the browser will
     * display the error message instead.
     * 
     * @param mapKey
     *            The map key of a requested topic.
     * @param topic
     *            An identifying string that maps to a URI.
     */
    public void displayHelp(final String mapKey, final String topic) {
        displayTopic(mapKey, topic, false);
    }
    
    /**
     * This does nothing when the component has no installed doc config. An unknown topic shows the
     * exception message as the page content.
     */
    private void displayTopic(final String mapKey, final String topic, final boolean isCsh) {
        if (fDocConfig != null) {
            try {
                final Url topicUrl = new HelpTopicUrlRetriever(fDocConfig).getUrlForTopic(mapKey, topic);
                final Url topicNavUrl = isCsh ? addCshQueryString(topicUrl) : topicUrl;
                setCurrentLocation(topicNavUrl);
            } catch (final TopicNotFoundException tnfe) {
                setHtmlText(tnfe.getMessage());
            }
        }
    }

    /**
     * Marks context-sensitive help with the query parameter browser=F1help. For example,
     * "foo.html" becomes "foo.html?browser=F1help" when there is no existing query.
     */
    private static Url addCshQueryString(final Url url) {
        final UrlBuilder urlBuilder = url.toUrlBuilder();
        urlBuilder.setParameter(F1_PARAM_NAME, F1_PARAM_VALUE);
        return urlBuilder.toUrl();
    }
    
    /**
     * Displays the resource at the location specified when this component was
     * built.
     * 
     * @see {@link HelpBrowserComponent#HelpBrowserComponent(String)} and
     *      {@link HelpBrowserComponent#HelpBrowserComponent(String, boolean)}
     */
    public void displayHelp() {
        displayHelp(fHelpDir);
    }

    private void displayHelp(String helpUrl) {
        final Url url = getUrlForHelpPage(helpUrl);
        if (url != null) {
            setCurrentLocation(url);
        }
    }
    
    /**
     * An unparseable location yields null, so displayHelp shows nothing.
     */
    private static Url getUrlForHelpPage(String helpLocation) {
        try {
            final Url helpUrl = Url.parse(helpLocation);
            return new HelpPageUrlBuilder().transformUrl(helpUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }
    
    private static class HelpPageUrlBuilder extends UrlTransformer<Url> {
        @Override
        protected Url transformWebUrl(WebUrl url) {
            return url;
        }
        
        /**
         * An existing directory is opened at its index.html. Files and missing paths are returned
         * unchanged.
         */
        @Override
        protected Url transformFileUrl(FileUrl url) {
            final File file = url.getFile();
            if (file.exists() && file.isDirectory()) {
                return url.toUrlBuilder().append("index.html").toUrl();
            } else {
                return url;
            }
        }
        
        @Override
        protected Url transformCustomProtocolUrl(CustomProtocolUrl url) {
            return url;
        }
    }

    private class InstalledLinkClickedHandler extends HelpLinkClickedHandler {
        @Override
        protected boolean handleLinkClickRequest(BrowserRequest request) {
            return handleLinkClicked(request.getUrl());
        }
        
        /**
         * Web links open in the system browser and the request is reported as handled. Other links
         * are handled here only when the rules rewrite them to a different URL. Otherwise this
         * returns false.
         */
        private boolean handleLinkClicked(final Url url) {
            if (url.getType() == Url.UrlType.WEB) {
                SystemBrowserLauncher.openSystemBrowser(url);
                return true;
            } else {
                Url newUrl = getNavigationUrl(url);
                if (newUrl != null && !newUrl.equals(url)) {
                    loadNavigationUrl(newUrl);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
    
}
