/*
 * Stand-in for the host's file browser API: a provider of actions for the file browser.
 */
package com.mathworks.matlab.api.explorer;

public interface ActionProvider {
    boolean isApplicable(FileSystemEntry location);

    void configureActions(ActionRegistry registry);
}
