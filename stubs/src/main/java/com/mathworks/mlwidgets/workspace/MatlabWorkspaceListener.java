/*
 * Stand-in for the host's workspace listener: keeps the observers of workspace changes (the
 * engine, which would report the changes, is not here).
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
}
