/*
 * Stand-in for the host's file system notifier, which tells the desktop's file browsers about
 * files that the code changed: listeners added here are told.
 */
package com.mathworks.util;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class FileSystemNotifier {
    private final List<BiConsumer<String, File>> fListeners = new CopyOnWriteArrayList<>();

    /** Hears "created" and "changed" with the file. */
    public void addListener(BiConsumer<String, File> listener) {
        fListeners.add(listener);
    }

    public void created(File file) {
        fListeners.forEach(l -> l.accept("created", file));
    }

    public void changed(File file) {
        fListeners.forEach(l -> l.accept("changed", file));
    }
}
