/*
 * Stand-in for the host's workspace browser: told of each change of the workspace's variables.
 */
package com.mathworks.mlwidgets.workspace;

public interface WorkspaceObserver {
    void workspaceUpdate(WorkspaceChange change, WhosInformation whos);
}
