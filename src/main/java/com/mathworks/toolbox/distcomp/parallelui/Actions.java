/*
 * Keeps, for each action type, the contributors in the order they registered and one ChildAction
 * that menus and tool bars hold. The parent is re-chosen on three events: a contributor registers,
 * an action is first requested, or the permanent focus owner changes. Each time, updateParent
 * picks a contributor and sets that contributor's own action as the ChildAction's parent. Menus
 * keep one stable object while its parent follows the focus.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.ChildAction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The actions of the Parallel Command Window's menus and tool bars. Each type of action is
 * contributed by the components that do it (the output panes copy, the history deletes); the
 * action of a type acts through the contributor that has the focus, or else the first one that
 * contributed it.
 */
final class Actions
{
    /** The types of action. */
    enum Type
    {
        UNDO, DELETE, CLEAR_HISTORY, COPY, SELECT_ALL, CLEAR_OUTPUT, CLEAR_ALL_OUTPUT,
        COMMANDS_IN_OUTPUT, TILE_OUTPUT, TAB_OUTPUT, SINGLE_OUTPUT
    }

    /** A component that does some types of action. */
    interface Contributor
    {
        Action getAction(Type actionType);

        /** @return the component whose focus makes this contributor the one that acts, or null */
        Component getActionFocusComponent();
    }

    /**
     * Contributors per type, in registration order. The first one is the fallback when none of
     * them holds the focus.
     */
    private final Map<Type, List<Contributor>> fContributors = new EnumMap<Type, List<Contributor>>(Type.class);
    /**
     * Filled lazily by getAction. Only types found here are reparented when the focus moves.
     */
    private final Map<Type, ChildAction> fActions = new EnumMap<Type, ChildAction>(Type.class);

    Actions()
    {
        // Every change of the permanent focus owner revisits all created actions, in enum order.
        // Temporary focus changes, such as to a popup menu, do not fire this listener.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent event)
                {
                    for (Type type : fActions.keySet())
                    {
                        updateParent(type);
                    }
                }
            });
    }

    /**
     * Duplicates are not checked, so a contributor registered twice is listed twice. The action is
     * reparented at once in case it was handed out already.
     */
    void registerContribution(Type type, Contributor contributor)
    {
        List<Contributor> contributors = fContributors.get(type);
        if (contributors == null)
        {
            contributors = new ArrayList<Contributor>();
            fContributors.put(type, contributors);
        }
        contributors.add(contributor);
        updateParent(type);
    }

    /** @return the action of the type, acting through the contributor in focus */
    Action getAction(Type type)
    {
        ChildAction action = fActions.get(type);
        if (action == null)
        {
            // Starts with no parent. updateParent supplies one if a contributor is registered
            // already; otherwise registerContribution does it later.
            action = new ChildAction(null);
            fActions.put(type, action);
            updateParent(type);
        }
        return action;
    }

    private void updateParent(Type type)
    {
        final ChildAction action = fActions.get(type);
        final List<Contributor> contributors = fContributors.get(type);
        // Nothing changes until the action has been requested and at least one contributor
        // registered.
        if (action == null || contributors == null || contributors.isEmpty())
        {
            return;
        }
        Contributor chosen = contributors.get(0);
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // The loop does not stop at a match, so when nested focus components both contain the
        // focus owner, the last registered one wins. Example: with contributors [history, output
        // pane], focus inside the output pane picks the output pane, and focus anywhere else picks
        // the history.
        for (Contributor contributor : contributors)
        {
            final Component focusComponent = contributor.getActionFocusComponent();
            if (focusComponent != null && focusOwner != null
                && (focusOwner == focusComponent || SwingUtilities.isDescendingFrom(focusOwner, focusComponent)))
            {
                chosen = contributor;
            }
        }
        final Action parent = chosen.getAction(type);
        // Sets the parent only when it differs, so most focus moves leave the action untouched.
        if (action.getParent() != parent)
        {
            action.setParent(parent);
        }
    }
}
