/*
 * Stand-in for the host's file browser API: how an action behaves: when it is enabled, when it
 * shows on the context menu, and its code for a selection mode.
 */
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Predicate;

public class ActionConfiguration {
    private final ActionDefinition definition;
    private Predicate<ActionInput> enabled = input -> true;
    private Predicate<ActionInput> visibleOnContextMenu = input -> true;
    private SelectionMode selectionMode;
    private StatusRunnable<ActionInput> code;

    public ActionConfiguration(ActionDefinition definition) {
        this.definition = definition;
    }

    public ActionDefinition getDefinition() {
        return definition;
    }

    public void setEnabled(Predicate<ActionInput> enabled) {
        this.enabled = enabled;
    }

    public void setVisibleOnContextMenu(Predicate<ActionInput> visible) {
        this.visibleOnContextMenu = visible;
    }

    public void setCode(SelectionMode mode, StatusRunnable<ActionInput> code) {
        this.selectionMode = mode;
        this.code = code;
    }

    public boolean isEnabled(ActionInput input) {
        return enabled.accept(input);
    }

    public boolean isVisibleOnContextMenu(ActionInput input) {
        return visibleOnContextMenu.accept(input);
    }

    /** Runs the code for the input, as choosing the action does; FAILED when it does not apply. */
    public Status run(ActionInput input) {
        if (code == null || !selectionMode.accepts(input) || !isEnabled(input)) {
            return Status.FAILED;
        }
        return code.run(input);
    }
}
