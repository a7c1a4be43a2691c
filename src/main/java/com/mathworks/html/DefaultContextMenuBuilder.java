/*
 * Builds a new popup on every call. Standard actions go in three groups, navigation, editing, then
 * every remaining id, each taken from the panel's action map, and the custom action groups follow.
 * A null action set skips the standard groups.
 */
package com.mathworks.html;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * The panel's actions, navigation first, then copy and find, then the rest, then each custom
 * action group, with separators between the parts.
 */
class DefaultContextMenuBuilder implements HtmlContextMenuBuilder {
    private static final Set<StandardHtmlActionId> NAVIGATION = EnumSet.of(
        StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.RELOAD, StandardHtmlActionId.HOME);
    private static final Set<StandardHtmlActionId> EDIT = EnumSet.of(StandardHtmlActionId.COPY, StandardHtmlActionId.FIND);

    @Override
    public JPopupMenu buildContextMenu(HtmlPanel htmlPanel) {
        final JPopupMenu menu = new JPopupMenu();
        final HtmlActions actions = htmlPanel.getActions();
        if (actions != null) {
            final Map<StandardHtmlActionId, ? extends Action> basicActions = actions.getBasicActions();
            addActions(menu, basicActions, NAVIGATION);
            addActions(menu, basicActions, EDIT);
            // complementOf yields every other id in enum declaration order, so a newly added
            // StandardHtmlActionId lands in this last group with no change here.
            addActions(menu, basicActions, EnumSet.complementOf(EnumSet.copyOf(
                    union(NAVIGATION, EDIT))));
        }
        for (HtmlActionGroup group : htmlPanel.getBrowserSuppliedActions().getCustomActionGroups()) {
            // Each custom group starts with a separator whenever the menu already has items, even
            // if that group turns out to be empty.
            addSeparator(menu);
            for (Action action : group.getActions()) {
                menu.add(action);
            }
        }
        return menu;
    }

    private static Set<StandardHtmlActionId> union(Set<StandardHtmlActionId> a, Set<StandardHtmlActionId> b) {
        final Set<StandardHtmlActionId> union = EnumSet.copyOf(a);
        union.addAll(b);
        return union;
    }

    private static void addActions(JPopupMenu menu, Map<StandardHtmlActionId, ? extends Action> actions,
                                   Set<StandardHtmlActionId> ids) {
        boolean first = true;
        // Iterates in enum order, not the order passed to EnumSet.of. The separator is added only
        // when the group's first present action is found, so a group with no actions adds nothing.
        for (StandardHtmlActionId id : ids) {
            final Action action = actions.get(id);
            if (action != null) {
                if (first) {
                    addSeparator(menu);
                    first = false;
                }
                menu.add(action);
            }
        }
    }

    private static void addSeparator(JPopupMenu menu) {
        // Keeps a separator from appearing at the top of an empty menu.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
    }
}
