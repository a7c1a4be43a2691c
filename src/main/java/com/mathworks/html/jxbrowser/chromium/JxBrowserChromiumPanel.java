/*
 * Adapts a Chromium BrowserView to the HTML panel support base. The view is both the focus target
 * and the content of a wrapping component. Navigation goes to the navigator, and the title comes
 * from the shared title adapter. Page text, printing, context menus, find and copy map onto the
 * Browser. Most direct calls to the browser run inside synchronized(fBrowser) and only while
 * ActiveBrowserRegistry reports it active. dispose deactivates the browser first, so those calls
 * then do nothing or return empty results. Zoom and new-browser action groups are built once, when
 * the panel is constructed.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFileWriter;
import com.mathworks.html.HtmlFindInPage;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

class JxBrowserChromiumPanel extends AbstractHtmlPanelSupport {
    private final Browser fBrowser;
    private final JxBrowserChromiumComponent fComponent;
    /**
     * The raw view takes keyboard focus, while fComponent is the wrapper that callers place in
     * their layouts.
     */
    private final JComponent fFocusComponent;
    private final HtmlActionGroups fChromeActionGroups;
    private final BrowserNavigator fNavigator;
    private final TitleAndPageChangeAdapter fTitleAndPageChangeAdapter;
    
    JxBrowserChromiumPanel(BrowserView view,
                           JxBrowserChromiumNavigator navigator,
                           ChromiumBrowserListeners browserListeners) {
        super(browserListeners.getBrowserListeners());
        fBrowser = view.getBrowser();
        fFocusComponent = view;
        fComponent = new JxBrowserChromiumComponent(view);
        fNavigator = navigator;
        fTitleAndPageChangeAdapter = browserListeners.getTitleAndPageChangeAdapter();
        // Built once, so every call to getBrowserImplementationActions returns the same action
        // instances.
        fChromeActionGroups = createCustomActionGroups(view.getBrowser());
    }
    
    private HtmlActionGroups createCustomActionGroups(Browser browser) {
        final HtmlActionGroups actionGroups = new HtmlActionGroups();
        actionGroups.addCustomActionGroup(new ZoomActions(browser).getZoomActionGroup());
        actionGroups.addCustomActionGroup(new NewBrowserActions(this).getNewBrowserActionGroup());
        return actionGroups;
    }
    

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public JComponent getComponentForFocus() {
        return fFocusComponent;
    }

    @Override
    public HtmlPanel.BrowserType getBrowserType() {
        return HtmlPanel.BrowserType.JXBROWSER;
    }
    
    @Override
    public boolean isInitialized() {
        // Reported as initialized without condition; this class tracks no setup that finishes
        // later.
        return true;
    }

    @Override
    public BrowserNavigator getNavigator() {
        return fNavigator;
    }

    @Override
    public String getTitle() {
        return fTitleAndPageChangeAdapter.getTitle();
    }
    
    @Override
    public void executeScript(String script, HtmlDataListener<String> listener) {
        // Scripts are queued on BrowserQueue instead of run on the caller's thread; any result
        // reaches the listener later, not through the return value.
        BrowserQueue.invokeLater(new JavaScriptRunnable(fBrowser, script, listener));
    }

    @Override
    public void getSelectedText(HtmlDataListener<String> listener) {
        // The selection is read with a script, so it too arrives through the listener rather than
        // as a return value.
        executeScript("window.getSelection().toString()", listener);
    }

    @Override
    public String getHtmlText() {
        synchronized (fBrowser) {
            // Returns an empty string once the browser is deactivated.
            return ActiveBrowserRegistry.isActive(fBrowser) ? fBrowser.getHTML() : "";
        }
    }

    @Override
    public boolean isPrintingSupported() {
        return true;
    }

    @Override
    public void print(HtmlDataListener<Boolean> listener) {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fBrowser.print();
            }
        }
    }

    @Override
    public void saveAs(File file) {
        // Writes the current HTML under the current location; after dispose both are empty
        // strings.
        new HtmlFileWriter(file, getHtmlText(), getCurrentLocation(), true).saveFile();
    }

    @Override
    public void dispose() {
        // The browser is deactivated before the component is disposed, so a guarded call made at
        // the same time sees it as inactive and skips it.
        ActiveBrowserRegistry.deactivate(fBrowser);
        fComponent.dispose();
    }

    @Override
    public void setContextMenuHandler(HtmlPanelContextMenuHandler htmlPanelContextMenuHandler) {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                // The panel-level handler is wrapped in a Chromium adapter; a handler set after
                // dispose is dropped.
                fBrowser.setContextMenuHandler(new ChromiumContextMenuHandler(htmlPanelContextMenuHandler));
            }
        }
    }

    @Override
    public HtmlFindInPage getFindInPage() {
        // Each call creates a new find object bound to this browser.
        return new JxBrowserChromiumFindInPage(fBrowser);
    }

    @Override
    public HtmlActionGroups getBrowserImplementationActions() {
        return fChromeActionGroups;
    }

    @Override
    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        // Only COPY is supplied by the browser; other standard actions are left to the caller.
        final Map<StandardHtmlActionId, Action> actionMap = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
        actionMap.put(StandardHtmlActionId.COPY, new EditorCommandAction(EditorCommand.COPY));
        return actionMap;
    }
    
    /**
     * Runs one Chromium editor command. It counts as enabled only when the Action flag is on, the
     * browser is active, and the browser reports the command enabled, and this is checked again on
     * every isEnabled call.
     */
    private class EditorCommandAction extends AbstractAction {
        private final EditorCommand iEditorCommand;
        
        private EditorCommandAction(EditorCommand editorCommand) {
            iEditorCommand = editorCommand;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            synchronized (fBrowser) {
                if (ActiveBrowserRegistry.isActive(fBrowser)) {
                    fBrowser.executeCommand(iEditorCommand);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            synchronized (fBrowser) {
                return super.isEnabled() && ActiveBrowserRegistry.isActive(fBrowser) && fBrowser.isCommandEnabled(iEditorCommand);
            }
        }
    }

    private String getCurrentLocation() {
        final Url currentLocation = fNavigator.getCurrentLocation();
        // A null location, as returned after dispose, becomes an empty string for the file writer.
        return currentLocation == null ? "" : currentLocation.toString();
    }

    static void requestNewBrowser(final NewBrowserEvent newBrowserEvent, NewBrowserListener newBrowserListener) {
        // Supplies the default Chromium factory to the shared requestNewBrowser logic.
        requestNewBrowser(newBrowserEvent, newBrowserListener, new JxBrowserChromiumFactory());
    }

    @Override
    public HtmlComponentIdentifier getId() {
        return JxBrowserChromiumIdentifier.getInstance();
    }
}
