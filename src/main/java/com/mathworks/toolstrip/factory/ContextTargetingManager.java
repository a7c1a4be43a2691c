package com.mathworks.toolstrip.factory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * Utility class to manage the dynamic application of a context to actions within a toolstrip.
 */
public class ContextTargetingManager {

    public static final String TOOL_NAME_KEY = "toolName";
    public static final String PROPERTIES_TO_INJECT_KEY = "properties-to-set";

    /**
     * Hides where a tool keeps its action, either a button's own action or an attribute on a list
     * item, so injection and restore treat both the same way.
     */
    private interface ActionTrigger {
        public void setAction(Action action);
        public Action getAction();
    }

    private static class ButtonTrigger implements ActionTrigger {
        private ButtonTrigger(AbstractButton button) {
            iButton = button;
        }

        @Override
        public void setAction(Action action) {
            // Both flags are read before setAction, so the button's text-hidden state from before
            // the action change is the one put back afterwards.
            final boolean toolBarButton = iButton.getParent() instanceof JToolBar &&
                    iButton instanceof ExtendedButton;
            final boolean extendedButton = toolBarButton && ! ((ExtendedButton)iButton).isTextHidden();

            iButton.setAction(action);
            if (toolBarButton) {
                // Toolbar buttons show the action name with its mnemonic markers removed, in both
                // bracket and plain form.
                iButton.setText(MJUtilities.exciseMnemonic(MJUtilities.exciseBracketMnemonic((String) action.getValue(Action.NAME))));
                if (extendedButton) {
                    ((ExtendedButton)iButton).unHideText();
                } else {
                    ((ExtendedButton)iButton).hideText();
                }
            }
        }

        @Override
        public Action getAction() {
            return iButton.getAction();
        }

        @Override
        public boolean equals(Object other) {
            // Equality is by identity of the wrapped button, so the new wrapper built in
            // unregister matches the one stored by register.
            return other instanceof ButtonTrigger && ((ButtonTrigger)other).iButton == iButton;
        }

        @Override
        public int hashCode() {
            return iButton.hashCode();
        }

        private final AbstractButton iButton;
    }

    private static class ListItemTrigger implements ActionTrigger {
        private ListItemTrigger(ListItem item) {
            iItem = item;
        }

        @Override
        public void setAction(Action action) {
            iItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, action);
        }

        @Override
        public Action getAction() {
            return (Action)(iItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE));
        }

        @Override
        public boolean equals(Object other) {
            // Equality is by identity of the wrapped item, for the same reason as ButtonTrigger.
            return other instanceof ListItemTrigger && ((ListItemTrigger)other).iItem == iItem;
        }

        @Override
        public int hashCode() {
            return iItem.hashCode();
        }

        private final ListItem iItem;
    }

    /**
     * Holds the action a trigger had before one injection, so it can be put back later. The tool
     * name lets removeToolSets find which tool set supplied the context action.
     */
    private static class RestoreData {
        RestoreData(Action originalAction, ActionTrigger injectedTrigger, String toolName) {
            iOriginalAction = originalAction;
            iInjectedTrigger = injectedTrigger;
            iToolName = toolName;
        }

        private final Action iOriginalAction;
        private final ActionTrigger iInjectedTrigger;
        private final String iToolName;
    }

    /**
     * Forms an association between the given button and objects whose action may change when this
     * manager is told its context.  The possible changes are:<br>
     * <br>
     * <ul>
     * <li> If this manager has not been told its context, then it has no effect.</li>
     * <li> If this manager has been told its context, then this will combine the context-specific
     * action with the button's current action (if any).</li>
     * </ul>
     *
     * @param name             The name of the button/action to associate with this manager
     * @param button            The button whose action is to be affected by changes to this
     *                          manager's context.
     */
    public void register(String name, AbstractButton button) {
        register(name, new ButtonTrigger(button));
    }

    /**
     * Forms an association between the given list item and objects whose action may change when this
     * manager is told its context.  The possible changes are:<br>
     * <br>
     * <ul>
     * <li> If this manager has not been told its context, then it has no effect.</li>
     * <li> If this manager has been told its context, then this will combine the context-specific
     * action with the item's current action (if any).</li>
     * </ul>
     *
     * @param name             The name of the list item/action to associate with this manager
     * @param item            The list item whose action is to be affected by changes to this
     *                          manager's context.
     */
    public void register(String name, ListItem item) {
        register(name, new ListItemTrigger(item));
    }

    /**
     * A trigger registered after injection is merged at once and recorded for restore. A trigger
     * with no current action is registered but left unchanged. Registering the same pair twice
     * stores it twice, since the multimap keeps duplicates.
     */
    private void register(String name, ActionTrigger trigger) {
        fNameToTriggerMap.put(name, trigger);
        final Action common = fContextActionMap.get(name);
        if (common != null) {
            final Action action = trigger.getAction();
            if (action != null) {
                fRestoreList.add(new RestoreData(action, trigger, name));
                trigger.setAction(mergeActions(common, action));
            }
        }
    }

    /**
     * Removes the association between the given button and objects whose action may change when
     * this manager is told its context.
     *
     * @param name             The name of the button/action to disassociate from this manager
     * @param button            The button whose action is <i>no longer</i> to be affected by
     *                          changes to this manager's context.
     */
    public void unregister(String name, AbstractButton button) {
        unregister(name, new ButtonTrigger(button));
    }

    /**
     * Removes the association between the given list item and objects whose action may change when
     * this manager is told its context.
     *
     * @param name             The name of the list item/action to disassociate from this manager
     * @param item            The item whose action is <i>no longer</i> to be affected by
     *                          changes to this manager's context.
     */
    public void unregister(String name, ListItem item) {
        unregister(name, new ListItemTrigger(item));
    }

    private void unregister(String name, ActionTrigger trigger) {
        // Drops one matching name and trigger pair. A merged action already set on the trigger
        // stays in place until restore().
        fNameToTriggerMap.remove(name, trigger);
    }

    /**
     * Injects the given list of Actions into their corresponding tools. If any tools have been
     * previously injected, they will be restored automatically before injecting the new Action(s).
     *
     * @param contextActions The Actions to inject.
     */
    public void inject(List<Action> contextActions) {
        // Restore comes first so originals are recorded without merging. Restore also clears the
        // context map, so the common actions of the tool sets are injected again before the given
        // ones. A later action for the same name replaces the earlier one in the map.
        if (! fRestoreList.isEmpty()) {
            restore();
        } else {
            fContextActionMap.clear();
        }
        if (!fContextToolSets.isEmpty()) {
            _inject(getCommonActions(fContextToolSets));
        }
        _inject(contextActions);
    }

    /**
     * Restores actions to the tools into which they were previously injected. For example,
     * a context-specific action may be removed and the standard action restored.
     */
    public void restore() {
        // Newest first: a trigger injected twice records the first merged action as its second
        // "original". Undoing in reverse order leaves it with the action it had before any
        // injection.
        final Iterator<RestoreData> iter = fRestoreList.descendingIterator();
        while (iter.hasNext()) {
            final RestoreData data = iter.next();
            restoreAction(data.iInjectedTrigger, data.iOriginalAction);
        }

        fRestoreList.clear();
        fContextActionMap.clear();
    }

    private static void restoreAction(ActionTrigger trigger, Action original) {
        final Action contextAction = trigger.getAction();
        trigger.setAction(original);
        // Only actions built by mergeActions are detached from their context parent. Other
        // ChildActions a tool may carry are left alone.
        if (contextAction instanceof TaggedChildAction) {
            ((ChildAction)contextAction).setParent(null);
        }
    }

    /**
     * Returns a reference to the action to use for the given tool given the currently injected
     * context actions.
     *
     * @param toolName The name of the tool whose contextual action is to be obtained
     * @param original The "normal" action for that tool
     * @return The contextual substitute for the original action, or the original action if no
     *         context action is injected for the tool
     */
    Action getContextualAction(String toolName, Action original) {
        final Action contextAction = fContextActionMap.get(toolName);
        // A new merged action is built on every call; nothing is cached.
        return contextAction == null ? original : mergeActions(contextAction, original);
    }

    /**
     * Undoes the previous tool sets' injections first. A null list only clears them.
     */
    public void setContextToolSets(List<TSToolSet> contextToolSets) {
        removeToolSets();
        if (contextToolSets != null) {
            fContextToolSets.addAll(contextToolSets);
            _inject(getCommonActions(fContextToolSets));
        }
    }

    private void _inject(List<Action> actions) {
        for (final Action contextAction : actions) {
            // An action with no tool name is stored under a null key. It only reaches triggers
            // registered with a null name.
            final String name = getToolName(contextAction);
            fContextActionMap.put(name, contextAction);
            for (final ActionTrigger trigger : fNameToTriggerMap.get(name)) {
                final Action action = trigger.getAction();
                if (action != null) {
                    fRestoreList.add(new RestoreData(action, trigger, name));
                    trigger.setAction(mergeActions(contextAction, action));
                }
            }
        }
    }

    private void removeToolSets() {
        if (!fContextToolSets.isEmpty()) {
            // Newest first, like restore(). The merged action is unwrapped to its context parent.
            // Only entries whose context action comes from one of these tool sets for that tool
            // name are undone; other injections stay.
            final Iterator<RestoreData> iter = fRestoreList.descendingIterator();
            while (iter.hasNext()) {
                final RestoreData data = iter.next();
                Action action = data.iInjectedTrigger.getAction();
                if (action instanceof TaggedChildAction) {
                    action = ((ChildAction)action).getParent();
                }
                if (toolSetsHaveAction(fContextToolSets, action, data.iToolName)) {
                    restoreAction(data.iInjectedTrigger, data.iOriginalAction);
                    fContextActionMap.remove(data.iToolName);
                    iter.remove();
                }
            }
            fContextToolSets.clear();
        }
    }

    /**
     * Forms the resulting Tool for the current context by letting each context tool set
     * contribute to it in turn.
     *
     * @param contextTool The default form of the Tool
     * @param firstToolSet The map of tool set names to tool sets; copied and extended with each
     *                     tool set that changed the tool
     */
    Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contributeTo(TSToolSetContents.Tool contextTool,
                                                                      Map<String, TSToolSet> firstToolSet) {
        // Copy on write: the caller's map is copied on the first change only and is never
        // modified. If no tool set changes the tool, the same map instance is returned. A change
        // is detected by identity of the returned Tool.
        TSToolSetContents.Tool prev = contextTool;
        TSToolSetContents.Tool tool = contextTool;
        Map<String, TSToolSet> ret = firstToolSet;

        for (final TSToolSet toolSet : fContextToolSets) {
            tool = toolSet.getContents().contributeTo(tool);
            if (tool != prev) {
                if (ret == firstToolSet) {
                    ret = new HashMap<String, TSToolSet>(firstToolSet);
                }
                ret.put(toolSet.getName(), toolSet);
                prev = tool;
            }
        }
        return new Pair<TSToolSetContents.Tool,Map<String,TSToolSet>>(tool,ret);
    }

    /**
     * The result is a child of the context action. NAME, SMALL_ICON and the description come from
     * the tool's own action unless the context lists them in properties-to-inject. ComponentName
     * is always replaced, even if listed.
     */
    private static Action mergeActions(Action context, Action action) {
        // The value must be a String[], as stored by setPropertiesToInject; any other type throws
        // ClassCastException.
        final String[] injectKeysArray = (String[]) context.getValue(PROPERTIES_TO_INJECT_KEY);
        final List<String> injectKeys =
                injectKeysArray != null ? Arrays.asList(injectKeysArray) :
                        Collections.<String>emptyList();

        final ChildAction ret = new TaggedChildAction(context);
        if (!injectKeys.contains(Action.NAME)) {
            ret.putValue(Action.NAME, action.getValue(Action.NAME));
        }
        if (!injectKeys.contains(Action.SMALL_ICON)) {
            ret.putValue(Action.SMALL_ICON, action.getValue(Action.SMALL_ICON));
        }
        if (!injectKeys.contains(Action.SHORT_DESCRIPTION)) {
            // The tooltip comes from the action's "shortcut-free-description" value, not its
            // SHORT_DESCRIPTION.
            ret.putValue(Action.SHORT_DESCRIPTION, action.getValue("shortcut-free-description"));
        }
        if (!injectKeys.contains("buttonIcon")) {
            ret.putValue("buttonIcon", ChildAction.NULL_VALUE);
        }
        ret.putValue("ComponentName", ChildAction.NULL_VALUE);
        return ret;
    }

    /**
     * Sets a string name for the functionality represented by the given action.  This name
     * defines the logical role of this action (what the action does) rather than what
     * the action looks like (which may change later).  This is used by this manager to determine
     * which tool components in a toolstrip should be associated with this action.
     *
     * @param action The action whose tool name is to be set
     * @param toolName The name of the tool for the given action.
     */
    public static void setToolName(Action action, String toolName) {
        action.putValue(TOOL_NAME_KEY, toolName);
    }

    /**
     * Returns the tool name set by the {@link #setToolName} method for the given action or null if
     * no tool name was set on this action.
     */
    public static String getToolName(Action action) {
        return (String) action.getValue(TOOL_NAME_KEY);
    }

    /**
     * Sets one or more property names that are to retain the UI-specific value
     * for the action when used in a specific context.
     *
     * @param action The action for a context
     * @param propsToInject The names of the UI-specific properties to keep
     */
    public static void setPropertiesToInject(Action action, String ... propsToInject) {
        action.putValue(PROPERTIES_TO_INJECT_KEY, propsToInject);
    }

    private static List<Action> getCommonActions(Collection<TSToolSet> contextToolSets) {
        final List<Action> commonActions = new ArrayList<Action>();
        for (final TSToolSet toolSet : contextToolSets) {
            for (final Map.Entry<String, Action> entry : toolSet.getActions()) {
                final String toolName = entry.getKey();
                final TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
                if (tool != null && tool.isCommon()) {
                    final Action action = entry.getValue();
                    // Stamps the tool name on the tool set's own action object so _inject can key
                    // it. Only tools marked common are included.
                    setToolName(action, toolName);
                    commonActions.add(action);
                }
            }
        }
        return commonActions;
    }

    private static boolean toolSetsHaveAction(Collection<TSToolSet> contextToolSets, Action action, String toolName) {
        for (final TSToolSet toolSet : contextToolSets) {
            // Compared by identity, because a merged action's parent is the exact object the tool
            // set handed out.
            if (action == toolSet.getAction(toolName)) {
                return true;
            }
        }
        return false;
    }

    private final ListMultimap<String,ActionTrigger> fNameToTriggerMap =
            ArrayListMultimap.create();
    /**
     * Entries are appended in injection order and undone from the tail.
     */
    private final Deque<RestoreData> fRestoreList = new ArrayDeque<RestoreData>();
    private final HashMap<String, Action> fContextActionMap = new HashMap<String, Action>();
    private List<TSToolSet> fContextToolSets = new ArrayList<TSToolSet>();

    /**
     * Marks actions created by mergeActions so restore and removeToolSets can tell them apart from
     * other ChildActions.
     */
    private static class TaggedChildAction extends ChildAction {
        TaggedChildAction(Action action) {
            super(action);
        }
    }
}
