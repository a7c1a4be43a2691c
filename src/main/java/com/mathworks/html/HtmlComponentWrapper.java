/*
 * Passes each call straight through to one HtmlComponent held from construction, so a subclass can
 * override only the methods whose behavior it changes and inherit plain delegation for the rest.
 * The wrapper keeps no state besides that reference, so listeners, navigation history, actions and
 * disposal all live in the wrapped component. getId is final, so a wrapper always reports the
 * identity of the component it wraps.
 */
package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

/**
 * A base class for classes that need to wrap an actual {@link HtmlComponent} but modify its behavior in
 * some way.
 */
public class HtmlComponentWrapper<T extends HtmlComponent> implements HtmlComponent {
    /**
     * Set once by the constructor and never replaced; each forwarding method reads it, so a null
     * passed in surfaces only as a NullPointerException on the first forwarded call.
     */
    private final T fWrappedComponent;

    /**
     * Protected, so wrappers are built by subclasses or same-package code; the argument is stored
     * as given, with no null check.
     */
    protected HtmlComponentWrapper(T htmlComponent) {
        fWrappedComponent = htmlComponent;
    }

    /** @return the wrapped component */
    protected final T getWrappedComponent() {
        // Gives subclasses the wrapped component typed as T, so they can call members that T
        // declares beyond HtmlComponent.
        return fWrappedComponent;
    }

    public Component getComponent() {
        // Returns the wrapped component's own Swing component, so the wrapper adds nothing of its
        // own to the UI hierarchy.
        return fWrappedComponent.getComponent();
    }

    public String getTitle() {
        return fWrappedComponent.getTitle();
    }

    public void getSelectedText(HtmlDataListener<String> htmlDataListener) {
        fWrappedComponent.getSelectedText(htmlDataListener);
    }

    public boolean canGoBack() {
        return fWrappedComponent.canGoBack();
    }

    public void goBack() {
        fWrappedComponent.goBack();
    }

    public boolean canGoForward() {
        return fWrappedComponent.canGoForward();
    }

    public void goForward() {
        fWrappedComponent.goForward();
    }

    public void reload() {
        fWrappedComponent.reload();
    }

    public String getHomeUrl() {
        return fWrappedComponent.getHomeUrl();
    }

    public boolean isPrintingSupported() {
        return fWrappedComponent.isPrintingSupported();
    }

    public void print(HtmlDataListener<Boolean> htmlDataListener) {
        fWrappedComponent.print(htmlDataListener);
    }

    public void saveAs(File file) {
        fWrappedComponent.saveAs(file);
    }

    public void dispose() {
        // Disposing the wrapper disposes the wrapped component; the wrapper has nothing of its own
        // to release.
        fWrappedComponent.dispose();
    }

    public void findInPage(String query, Collection<FindOption> findOptions, HtmlDataListener<Boolean> finalHandler) {
        fWrappedComponent.findInPage(query, findOptions, finalHandler);
    }

    public void addPageChangedListener(PageChangedListener listener) {
        // Listeners are registered directly on the wrapped component, so events reach them from it
        // without passing through the wrapper.
        fWrappedComponent.addPageChangedListener(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fWrappedComponent.removePageChangedListener(listener);
    }

    public void addStatusTextListener(StatusTextListener listener) {
        fWrappedComponent.addStatusTextListener(listener);
    }

    public void removeStatusTextListener(StatusTextListener listener) {
        fWrappedComponent.removeStatusTextListener(listener);
    }

    public void addTitleChangedListener(HtmlDataListener<String> listener) {
        fWrappedComponent.addTitleChangedListener(listener);
    }

    public void removeTitleChangedListener(HtmlDataListener<String> listener) {
        fWrappedComponent.removeTitleChangedListener(listener);
    }

    public void disableNavigation() {
        fWrappedComponent.disableNavigation();
    }

    public HtmlActions getActions() {
        return fWrappedComponent.getActions();
    }

    public HtmlActionGroups getBrowserSuppliedActions() {
        return fWrappedComponent.getBrowserSuppliedActions();
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        return fWrappedComponent.getBrowserSuppliedStandardActions();
    }

    public boolean isInitialized() {
        return fWrappedComponent.isInitialized();
    }

    public void setCurrentLocation(String url) {
        fWrappedComponent.setCurrentLocation(url);
    }

    public void setCurrentLocation(Url uri) {
        // Url overload, forwarded as is; any parsing or correction of a string location is left to
        // the wrapped component's String overload.
        fWrappedComponent.setCurrentLocation(uri);
    }

    public String getCurrentLocation() {
        return fWrappedComponent.getCurrentLocation();
    }

    public void setHtmlText(String html) {
        fWrappedComponent.setHtmlText(html);
    }

    public String getHtmlText() {
        return fWrappedComponent.getHtmlText();
    }

    public void executeScript(String script) {
        fWrappedComponent.executeScript(script);
    }

    public void executeScript(String script, HtmlDataListener<String> finalHandler) {
        fWrappedComponent.executeScript(script, finalHandler);
    }

    public void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlerMap) {
        fWrappedComponent.addLoadFailureHandlers(loadFailureHandlerMap);
    }

    /**
     * Final so no subclass can give a wrapper an identity separate from the component it wraps.
     */
    public final HtmlComponentIdentifier getId() {
        return fWrappedComponent.getId();
    }
}
