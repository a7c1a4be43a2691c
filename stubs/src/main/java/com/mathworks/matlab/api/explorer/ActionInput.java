/*
 * Stand-in for the host's file browser API: what an action acts on, the selected entries.
 */
package com.mathworks.matlab.api.explorer;

import java.util.ArrayList;
import java.util.List;

public class ActionInput {
    private final List<FileSystemEntry> selection;

    public ActionInput(List<FileSystemEntry> selection) {
        this.selection = new ArrayList<>(selection);
    }

    public List<FileSystemEntry> getSelection() {
        return selection;
    }
}
