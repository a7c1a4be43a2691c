package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

/**
 * The main interface for interacting with the HTML component.
 * 
 */
public interface HtmlComponent extends HtmlCallbackProvider {
	
	/**
	 * A fixed name string shared through the interface. As an interface constant it is implicitly
	 * public, static and final.
	 */
	public static final String DEFAULTNAME = "HtmlComponent";

	/**
	 * Get the AWT component for display.
	 * 
	 * @internal Returns the component for the HtmlPanel/HtmlComponent
	 */
	public Component getComponent();

	/**
	 * Returns the title of the current HTML Document
	 */
	public String getTitle();

	/**
	 * Retrieves any texts selected on the display area. Note that there is not
	 * a function for setting the selected text; selections are made by users.
	 */
	public void getSelectedText(HtmlDataListener<String> listener);

	/**
	 * Determine whether there is a previous page in the history stack.
	 * When false, {@link #goBack} will have no effect.
	 */
	public boolean canGoBack();

	/**
	 * Move backward one page in the history stack.
	 */
	public void goBack();

	/**
	 * Determine whether there is a next page in the history stack.
	 * When false, {@link #goForward} will have no effect.
	 */
	public boolean canGoForward();

	/**
	 * Move forward one page in the history stack.
	 */
	public void goForward();

	/**
	 * Reload the current page.
	 */
	public void reload();

	/**
	 * When the user presses the "Home" button, this is the location that will
	 * be loaded. HtmlComponent uses this method to determine whether a home
	 * button should be enabled in its client's UI display.
	 */
	public String getHomeUrl();

	/**
	 * Returns true if this implementation supports printing otherwise returns
	 * false.
	 */
	public boolean isPrintingSupported();

	/**
	 * Invokes the system print dialog and prints the HTML content being viewed.
	 */
	public void print(HtmlDataListener<Boolean> listener);

	/**
	 * Write the HTML page displayed on the HtmlComponent to the given file.
	 */
	public void saveAs(File file);

	/**
	 * Release the resources used by the HtmlComponent. Once a component has
	 * been disposed, it should not be re-used.
	 */
	public void dispose();

	/**
	 * Highlights all matching text in the page and scrolls the display to the
	 * first result. Any previously highlighted text will no longer be
	 * highlighted.
	 * 
	 * @param findTarget
	 *            The text to search for.
	 * @param findOptions
	 *            A collection of options that affect how the searching is
	 *            performed.
	 * @param listener
	 *            A listener that will be notified with the result of the action
	 *            as soon as it is available.
	 */
	public void findInPage(String findTarget, Collection<FindOption> findOptions,
			HtmlDataListener<Boolean> listener);
	
	/**
	 * Register a PageChangedListener to receive notification after each change
	 * to the page loaded into the HtmlComponent.
	 */
	public void addPageChangedListener(PageChangedListener listener);

	/**
	 * Remove an existing PageChangedListener so no notification will be
	 * generated.
	 */
	public void removePageChangedListener(PageChangedListener listener);
	
	/**
     * Register a StatusTextListener to receive notifications whenever a link on
     * the page is hovered over.
     */
    public void addStatusTextListener(StatusTextListener listener);

    /**
     * Remove an existing StatusTextListener so no further notifications will be
     * generated.
     */
    public void removeStatusTextListener(StatusTextListener listener);

	/**
	 * Register a HtmlDataListener<String> to receive notifications of page title changes.
	 */
	public void addTitleChangedListener(HtmlDataListener<String> listener);

	/**
	 * Remove an existing title changed listener so no notification will be
	 * generated.
	 */
	public void removeTitleChangedListener(HtmlDataListener<String> listener);
	
	/**
	 * Disables back/forward/home navigation in the HTML display.  Once
	 * navigation is disabled, it may not be reinstated.
	 */
	public void disableNavigation();

	/**
	 * Returns a set of actions that can be invoked on this HtmlComponent, such
	 * as Back, Forward, Print, etc.
	 */
	public HtmlActions getActions();

	/**
	 * Returns a Map containing a set of {@link StandardHtmlActionId}s supported by the
	 * underlying browser to their corresponding Action. See {@link #getActions}
	 * and {@link BasicHtmlActions} for those provided by HtmlComponent.
	 * 
	 * Actions are assumed to be static; once an action has been returned for a
	 * particular StandardHtmlActionId, that action will be used for the duration of the
	 * browser's lifetime.
	 * 
	 * The label of the action will be used for any UI controls or menu items. The
	 * action's enabled state will be used immediately; for example it would
	 * typically be set disabled if it's not supported by the browser or for the
	 * current page.
	 */
	public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions();

	/**
	 * Returns {@link HtmlActionGroups} containing custom actions that can be
	 * invoked on this HtmlComponent.
	 *
	 * Actions are split into groups in order to allow {@link HtmlPanel} to
	 * establish placement ordering. If multiple actions appear in a group, they
	 * will be separated by a divider.
	 *
	 * Groups may be key'd to an appropriate {@link StandardHtmlMenu}, which will
	 * get them appended to the menu, otherwise any unknown group names will be used
	 * to establish orders in a popup context menu. Order groups are ordered alphabetically within a menu            
	 *
	 * Actions may be provided an icon using the {@link Action#SMALL_ICON} key
	 */
	public HtmlActionGroups getBrowserSuppliedActions();
	
	/**
	 * Add the failure handlers for handling various failures that can occur when {@link LoadingUrl}
	 * are created and loaded.
	 */
    public void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlers);
    
    public HtmlComponentIdentifier getId();
}
