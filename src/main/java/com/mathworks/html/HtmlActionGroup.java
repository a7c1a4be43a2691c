/*
 * Custom groups keep their actions here, keyed by id and listed in the order they were added, and
 * are registered by name with HtmlActionGroups.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * A named group of actions, each under its own id, in the order they were added.
 */
public class HtmlActionGroup {
    private final String fName;
    /**
     * Putting an id that already exists replaces its action but keeps the id's original position
     * in the order.
     */
    private final Map<String, Action> fActions = new LinkedHashMap<String, Action>();

    public HtmlActionGroup(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public void addAction(String actionId, Action action) {
        fActions.put(actionId, action);
    }

    public Action getAction(String actionId) {
        return fActions.get(actionId);
    }

    public Collection<Action> getActions() {
        // This is a read-only view backed by the map, so actions added later also appear in it.
        return Collections.unmodifiableCollection(fActions.values());
    }
}
