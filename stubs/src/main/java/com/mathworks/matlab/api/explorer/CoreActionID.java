/*
 * Stand-in for the host's file browser API: the file browser's own actions.
 */
package com.mathworks.matlab.api.explorer;

public enum CoreActionID {
    OPEN("open", "Open"),
    RUN("run", "Run");

    private final ActionDefinition definition;

    CoreActionID(String id, String label) {
        definition = new ActionDefinition(id, new MenuSection("OPEN"), label);
    }

    public ActionDefinition getDefinition() {
        return definition;
    }
}
