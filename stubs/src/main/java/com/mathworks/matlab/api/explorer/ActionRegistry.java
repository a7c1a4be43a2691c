/*
 * Stand-in for the host's file browser API: the actions of the file browser's context menu, in
 * menu order, with their configurations.
 */
package com.mathworks.matlab.api.explorer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionRegistry {
    private final Map<String, ActionConfiguration> actions = new LinkedHashMap<>();
    private final List<ActionDefinition> order = new ArrayList<>();

    public ActionRegistry() {
        for (CoreActionID core : CoreActionID.values()) {
            defineAction(core.getDefinition());
        }
    }

    public ActionConfiguration getAction(CoreActionID id) {
        return actions.get(id.getDefinition().getID());
    }

    public ActionConfiguration getAction(String id) {
        return actions.get(id);
    }

    public ActionConfiguration defineAction(ActionDefinition definition) {
        if (!order.contains(definition)) {
            order.add(definition);
        }
        return actions.computeIfAbsent(definition.getID(), id -> new ActionConfiguration(definition));
    }

    /** Places the action just after the given one in the menu. */
    public void setActionPosition(ActionDefinition after, ActionDefinition action) {
        order.remove(action);
        order.add(order.indexOf(after) + 1, action);
    }

    public List<ActionDefinition> getMenuOrder() {
        return new ArrayList<>(order);
    }
}
