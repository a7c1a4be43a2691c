/*
 * Stand-in for the host's workspace listener: the engine tells it of workspace changes (here
 * whoever changes the workspace calls workspaceChanged), and it tells its observers.
 */
package com.mathworks.mlwidgets.workspace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MatlabWorkspaceListener {
    private static final List<WorkspaceObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    private MatlabWorkspaceListener() {
    }

    public static void addWorkspaceChangeObserver(WorkspaceObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void removeWorkspaceChangeObserver(WorkspaceObserver observer) {
        OBSERVERS.remove(observer);
    }

    public static void workspaceChanged(WorkspaceChange change, WhosInformation whos) {
        for (WorkspaceObserver observer : OBSERVERS) {
            observer.workspaceUpdate(change, whos);
        }
    }
}
