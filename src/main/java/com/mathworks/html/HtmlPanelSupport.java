/*
 * Declares the browser-specific back end that HtmlPanel delegates to: the Swing component to embed
 * and the one to focus, a navigator for location and history, and operations such as script
 * execution, selected text and printing whose results arrive through HtmlDataListener callbacks.
 */
package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

public interface HtmlPanelSupport {
    JComponent getComponent();

    /**
     * May differ from getComponent; the overlay panel forwards its focus requests and focus
     * listeners to this component.
     */
    Component getComponentForFocus();

    HtmlPanel.BrowserType getBrowserType();

    boolean isInitialized();

    BrowserNavigator getNavigator();

    String getTitle();

    void executeScript(String script, HtmlDataListener<String> finalHandler);

    void getSelectedText(HtmlDataListener<String> handler);

    String getHtmlText();
    
    boolean isPrintingSupported();

    void print(HtmlDataListener<Boolean> completedHandler);

    void saveAs(File saveFile);

    void dispose();

    void setContextMenuHandler(HtmlPanelContextMenuHandler htmlPanelContextMenuHandler);

    HtmlFindInPage getFindInPage();
    
    void setNewBrowserListener(NewBrowserListener listener);

    HtmlActionGroups getBrowserSuppliedActions();

    Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions();

    HtmlComponentIdentifier getId();
}
