/*
 * Stand-in for the host's workspace browser: what kind of change the workspace saw.
 */
package com.mathworks.mlwidgets.workspace;

public class WorkspaceChange {
    public enum Kind { ADD, DELETE, CLEAR, SCOPE, ARRAY_ALL, ARRAY_CHANGE }

    private final Kind fKind;

    public WorkspaceChange(Kind kind) {
        fKind = kind;
    }

    public boolean isAddEvent() {
        return fKind == Kind.ADD;
    }

    public boolean isDeleteEvent() {
        return fKind == Kind.DELETE;
    }

    public boolean isClearEvent() {
        return fKind == Kind.CLEAR;
    }

    public boolean isScopeEvent() {
        return fKind == Kind.SCOPE;
    }

    public boolean isArrayAllEvent() {
        return fKind == Kind.ARRAY_ALL;
    }

    public boolean isArrayChangeEvent() {
        return fKind == Kind.ARRAY_CHANGE;
    }
}
