/*
 * Builds the standard browser actions for an HtmlComponent: back, forward, reload, copy, print,
 * home, view source, find and save as. Each action is labelled through BasicHtmlActionLabels and
 * passed through an ActionAdapter before it is stored in an EnumMap keyed by StandardHtmlActionId.
 * The fixed actions are created once, on the first getBasicActions or removeNavigationActions
 * call. The handler-driven actions (view source, find, save as) are added or removed each time
 * their setter runs. Actions supplied by the browser are wrapped so that they take this class's
 * labels, and every action calls back into the component when triggered.
 */
package com.mathworks.html;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class BasicHtmlActions implements HtmlActions
{
    public static final String ZOOM_ACTIONS = "ZoomActions";
    public static final String ZOOM_IN_ACTION_ID = "ZoomIn";
    public static final String ZOOM_OUT_ACTION_ID = "ZoomOut";
    
    public static final String NEW_BROWSER_ACTIONS = "NewBrowserActions";
    public static final String NEW_TAB_ACTION_ID = "NewTab";
    public static final String NEW_WINDOW_ACTION_ID = "NewWindow";

    /**
     * Supplies the display text for an action id. Each action constructor here calls it exactly
     * once, so a label is fixed when the action is created.
     */
    public static interface BasicHtmlActionLabels
    {
        public String getLabel(StandardHtmlActionId actionId);
    }

    public interface ViewSourceHandler
    {
        public void doViewSource(String url, String contents);
    }

    public interface SaveFileSelector
    {
        public File selectFile();
    }

    /**
     * Lets a caller wrap or replace each action before it is stored. The returned action, not the
     * basic one, is what getBasicActions exposes.
     */
    public interface ActionAdapter<U extends Action>
    {
        public U adaptAction(StandardHtmlActionId actionId, Action basicAction);
    }

    private final HtmlComponent fHtmlComponent;
    /**
     * Holds adapted actions shared by the setters, the one-time population and
     * removeNavigationActions. EnumMap iterates in enum declaration order, whatever the insertion
     * order.
     */
    private final Map<StandardHtmlActionId, Action> fBasicActions =
        new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
    private final BasicHtmlActionLabels fLabels;
    private final ActionAdapter<? extends Action> fActionAdapter;
    /**
     * Read only when FindAction fires, so a later setFindInPageHandler call with a new handler
     * redirects an existing Find action without rebuilding it.
     */
    private FindInPageHandler fFindInPageHandler;
    /**
     * Set once under the instance lock in populateBasicActions, so the fixed actions are created
     * only once per instance.
     */
    private boolean fPopulated = false;

    /**
     * Identity adapter used by the two-argument constructor; it stores each action unchanged.
     */
    private static class DefaultActionAdapter implements ActionAdapter<Action>
    {
        public Action adaptAction(StandardHtmlActionId actionId,
                                  Action basicAction)
        {
            return basicAction;
        }
    }

    public BasicHtmlActions(final HtmlComponent htmlComponent,
                            final BasicHtmlActionLabels labels)
    {
        this(htmlComponent, labels, new DefaultActionAdapter());
    }

    public BasicHtmlActions(final HtmlComponent htmlComponent,
                            final BasicHtmlActionLabels labels,
                            final ActionAdapter<? extends Action> actionAdapter)
    {
        fHtmlComponent = htmlComponent;
        fLabels = labels;
        fActionAdapter = actionAdapter;
    }

    /**
     * Sets the ViewSourceHandler that will be called when a user invokes the
     * ViewSource action. If null is passed in the ViewSource action will be removed.
     */
    public void setViewSourceHandler(final ViewSourceHandler handler)
    {
        if (handler == null) {
            fBasicActions.remove(StandardHtmlActionId.VIEW_SOURCE);
        } else {
            // A put on the same key replaces any earlier ViewSource action, so only the latest
            // handler is used.
            addBasicAction(StandardHtmlActionId.VIEW_SOURCE,
                            new ViewSourceAction(handler));
        }
    }

    /**
     * Sets the FindInPageHandler that will be called when a user invokes the
     * Find action. If null is passed in the Find action will be removed.
     */
    public void setFindInPageHandler(final FindInPageHandler findInPageHandler)
    {
        fFindInPageHandler = findInPageHandler;
        if (findInPageHandler == null) {
            fBasicActions.remove(StandardHtmlActionId.FIND);
        } else {
            // Population never touches FIND, so an action added here before the first
            // getBasicActions call survives it.
            addBasicAction(StandardHtmlActionId.FIND, new FindAction());
        }
    }
    
    /**
     * Sets the SaveFileSelector that will be used to obtain user-selected files
     * for the SaveAs action. If null is passed in the SaveAs action will
     * be removed.
     */
    public void setSaveFileSelector(final SaveFileSelector saveFileSelector)
    {
        if (saveFileSelector == null) {
            fBasicActions.remove(StandardHtmlActionId.SAVE_AS);
        } else {
            // As with FIND, population leaves SAVE_AS alone, so this setter may be called before
            // or after getBasicActions.
            addBasicAction(StandardHtmlActionId.SAVE_AS,
                           new SaveAction(saveFileSelector));
        }
    }

    /**
     * Returns the standard browser actions provided by this class. The actions
     * are defined using the label definitions given to the constructor.
     */
    @SuppressWarnings("unchecked")
	public Map<StandardHtmlActionId, ? extends Action> getBasicActions()
    {
    	// Populates on the first call. When a home URL exists, it copies the map into a fresh
    	// EnumMap and adds HOME there. HOME therefore never enters fBasicActions, and it is
    	// recreated and adapted again on every call. In the other case the read-only view wraps
    	// the live internal map, so later setter calls show through it.
    	Map<StandardHtmlActionId, ? extends Action> basicActions = populateBasicActions();
		if (fHtmlComponent.getHomeUrl() != null) {
			Map<StandardHtmlActionId, Action> basicActionsExtended = new EnumMap<StandardHtmlActionId, Action>(basicActions);
			addActionToMap(basicActionsExtended, StandardHtmlActionId.HOME,
					new HomeAction());
			return Collections.unmodifiableMap(basicActionsExtended);
		} else {
			return Collections.unmodifiableMap(basicActions);
		}
    }

    /**
     * Synchronized, so two threads making the first call concurrently still populate only once.
     * Returns the internal map itself, not a copy.
     */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions()
    {
        if (!fPopulated) {
            addBasicAction(StandardHtmlActionId.GO_BACK, new GoBackAction());
            addBasicAction(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            addBasicAction(StandardHtmlActionId.RELOAD, new ReloadAction());
            addBasicAction(StandardHtmlActionId.COPY, new CopyAction());
            // PRINT is left out entirely, not just disabled, when the component reports no
            // printing support.
            if (fHtmlComponent.isPrintingSupported()) {
                addBasicAction(StandardHtmlActionId.PRINT, new PrintAction());
            }
            // Browser-supplied actions are added last, so one whose id matches a fixed action
            // replaces it.
            populateBrowserSuppliedStandardActions();
            //NB Cannot create "Find" action until handler known...

            fPopulated = true;
        }
        return fBasicActions;
    }

    private synchronized void populateBrowserSuppliedStandardActions()
    {
        Map<StandardHtmlActionId, Action> browserSuppliedActions =
            fHtmlComponent.getBrowserSuppliedStandardActions();
        // Each browser action is wrapped in LabeledAction: the label comes from fLabels, while
        // actionPerformed is delegated to the browser's own action.
        for(Map.Entry<StandardHtmlActionId, Action> actionInfo: browserSuppliedActions.entrySet()){
            StandardHtmlActionId actionId = actionInfo.getKey();
            addBasicAction(actionId,
                           new LabeledAction(actionId, actionInfo.getValue()));
        }
    }

    public void removeNavigationActions()
    {
        // Populating first matters: without it, a later first call to getBasicActions would add
        // back the entries removed here.
        populateBasicActions();
        fBasicActions.remove(StandardHtmlActionId.GO_BACK);
        fBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
        fBasicActions.remove(StandardHtmlActionId.RELOAD);
        fBasicActions.remove(StandardHtmlActionId.HOME);
    }
    
	public HtmlActionGroups getCustomActionGroups() {
		// Forwards straight to the component; these groups are not labelled or adapted.
		return fHtmlComponent.getBrowserSuppliedActions();
	}

    public void dispose()
    {
        // No dispose action required
    }
    
    private class GoBackAction extends AbstractAction
    {
        private GoBackAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
            // Created disabled, and nothing in this class changes its enabled state afterwards.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            fHtmlComponent.goBack();
        }
    }

    private class GoForwardAction extends AbstractAction
    {
        private GoForwardAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
            // Created disabled, like GoBackAction, and never enabled here.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            fHtmlComponent.goForward();
        }
    }

    private class ReloadAction extends AbstractAction
    {
        private ReloadAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.RELOAD));
        }

        public void actionPerformed(ActionEvent e)
        {
            fHtmlComponent.reload();
        }
    }

    private class HomeAction extends AbstractAction
    {
        private HomeAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.HOME));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Uses the home URL as it is at the moment of the click, not when the action was made.
            fHtmlComponent.setCurrentLocation(fHtmlComponent.getHomeUrl());
        }
    }

    private class CopyAction extends AbstractAction
    {
        private CopyAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.COPY));
        }

        public void actionPerformed(ActionEvent e)
        {
            // The selected text is handed to CopyListener, which places it on the system
            // clipboard.
            SelectedTextUtils.getSelectedTextForEvent(e, fHtmlComponent,
                                                      new CopyListener());
        }
    }

    private static class CopyListener implements HtmlDataListener<String>
    {
        public void dataRetrieved(String selectedText)
        {
            try {
                // The null owner means no callback is made when another application later takes
                // the clipboard.
                Toolkit.getDefaultToolkit()
                    .getSystemClipboard()
                    .setContents(new StringSelection(selectedText), null);
            }
            catch (IllegalStateException ise) {
                // The clipboard is currently unavailable; the copy is skipped.
            }
        }
    }

    private class ViewSourceAction extends AbstractAction
    {
        private final ViewSourceHandler iHandler;

        private ViewSourceAction(final ViewSourceHandler handler)
        {
            super(fLabels.getLabel(StandardHtmlActionId.VIEW_SOURCE));
            iHandler = handler;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The location and the HTML text are both read at click time and passed together to
            // the handler.
            final String url = fHtmlComponent.getCurrentLocation();
            final String source = fHtmlComponent.getHtmlText();
            iHandler.doViewSource(url, source);
        }
    }

    private class PrintAction extends AbstractAction
    {
        private PrintAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.PRINT));
        }

        public void actionPerformed(ActionEvent e)
        {
            // The print result is delivered to an empty listener and is not used.
            fHtmlComponent.print(new HtmlDataListener<Boolean>() {
                    public void dataRetrieved(Boolean result) {}
                });
        }
    }

    private class SaveAction extends AbstractAction
    {
        private final SaveFileSelector iFileSelector;

        private SaveAction(final SaveFileSelector fileSelector)
        {
            super(fLabels.getLabel(StandardHtmlActionId.SAVE_AS));
            iFileSelector = fileSelector;
        }

        public void actionPerformed(ActionEvent e)
        {
            // A null file from the selector means nothing is saved.
            final File file = iFileSelector.selectFile();
            if (file != null) {
                // Saving runs on a new thread so that writing the file does not hold up the thread
                // that triggered the action.
                new Thread(new SaveRunnable(file)).start();
            }
        }

        private class SaveRunnable implements Runnable
        {
            private File iFile;

            private SaveRunnable(File file)
            {
                iFile = file;
            }

            public void run()
            {
                // Runs on the background thread started above, not on the event dispatch thread.
                fHtmlComponent.saveAs(iFile);
            }
        }
    }

    private class FindAction extends AbstractAction
    {
        private FindAction()
        {
            super(fLabels.getLabel(StandardHtmlActionId.FIND));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Uses whatever handler the field holds at click time.
            fFindInPageHandler.openFindInPage();
        }
    }

    private void addBasicAction(StandardHtmlActionId actionId, Action basicAction)
    {
        addActionToMap(fBasicActions, actionId, basicAction);
    }

    private void addActionToMap(Map<StandardHtmlActionId, Action> actionMap,
                                StandardHtmlActionId actionId,
                                Action basicAction)
    {
        // Called on every insertion, including each HOME action that getBasicActions recreates, so
        // the adapter may see the same id many times.
        Action adaptedAction = fActionAdapter.adaptAction(actionId, basicAction);
        actionMap.put(actionId, adaptedAction);
    }

    private class LabeledAction extends AbstractAction
    {
        private final Action iWrappedAction;

        private LabeledAction(final StandardHtmlActionId actionId,
                              final Action wrappedAction)
        {
            // Only the label is set; other properties of the wrapped action, such as its icon, are
            // not copied onto the wrapper.
            super(fLabels.getLabel(actionId));
            iWrappedAction = wrappedAction;
        }

        public void actionPerformed(ActionEvent event)
        {
            iWrappedAction.actionPerformed(event);
        }
    }
    
}
