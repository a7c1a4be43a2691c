/*
 * Stand-in for the host's file browser API: an action's identifier, menu section and label.
 */
package com.mathworks.matlab.api.explorer;

public final class ActionDefinition {
    private final String id;
    private final MenuSection section;
    private final String label;

    public ActionDefinition(String id, MenuSection section, String label) {
        this.id = id;
        this.section = section;
        this.label = label;
    }

    public String getID() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label + " (" + id + ", " + section + ")";
    }
}
