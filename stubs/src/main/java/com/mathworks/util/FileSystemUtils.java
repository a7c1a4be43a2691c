/*
 * Stand-in for the host's file system utilities: the one file system notifier of the process.
 */
package com.mathworks.util;

public final class FileSystemUtils {
    private static final FileSystemNotifier NOTIFIER = new FileSystemNotifier();

    private FileSystemUtils() {
    }

    public static FileSystemNotifier getFileSystemNotifier() {
        return NOTIFIER;
    }
}
