/*
 * Stand-in for the host's file browser API: which selections an action's code runs for.
 */
package com.mathworks.matlab.api.explorer;

public enum SelectionMode {
    EXPLICIT_SINGLE_FILE_SELECTION {
        @Override
        boolean accepts(ActionInput input) {
            return input.getSelection().size() == 1 && !input.getSelection().get(0).isFolder();
        }
    };

    abstract boolean accepts(ActionInput input);
}
