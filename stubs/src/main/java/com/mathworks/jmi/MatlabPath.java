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
