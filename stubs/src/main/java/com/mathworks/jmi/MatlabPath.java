/*
 * Stand-in for the host's engine search path: the list of folders kept in memory.
 */
package com.mathworks.jmi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MatlabPath {
    private static final List<PathEntry> ENTRIES = new CopyOnWriteArrayList<>();

    private MatlabPath() {
    }

    public static List<PathEntry> getPathEntries() {
        return new ArrayList<>(ENTRIES);
    }

    public static void append(String[] folders, CompletionObserver observer) {
        for (String folder : folders) {
            ENTRIES.add(new PathEntry(new File(folder)));
        }
        observer.completed(0, null);
    }

    public static void remove(Collection<PathEntry> entries, CompletionObserver observer) {
        ENTRIES.removeAll(entries);
        observer.completed(0, null);
    }

    /** Tells the engine that the file changed on disk, so its cached listing of the folder is read again. */
    public static void callFSChange(File file) {
        // Only logs the parent folder here; nothing is read again.
        Matlab.log("fschange " + file.getParent());
    }

    /** Clears the engine's compiled copy of the file's function. */
    public static void clearFunction(File file) {
        // Only logs, clearing nothing: foo.m logs clear foo.
        Matlab.log("clear " + file.getName().replaceFirst("\\.[^.]*$", ""));
    }

    public static final class PathEntry {
        private final File folder;

        PathEntry(File folder) {
            this.folder = folder;
        }

        public File getCurrentlyResolvedPath() {
            return folder;
        }
    }
}
