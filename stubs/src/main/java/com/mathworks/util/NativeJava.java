/*
 * Stand-in for the host's native file system calls: a file's status times, read through
 * java.nio.
 */
package com.mathworks.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Map;

public final class NativeJava {
    private NativeJava() {
    }

    /**
     * @return the file's status, or null if it can not be read.
     */
    public static StatEntry getStat(final String path) {
        try {
            final Map<String, Object> attributes = Files.readAttributes(Paths.get(path), "unix:ctime,lastModifiedTime");
            return new StatEntry(((FileTime) attributes.get("ctime")).toMillis() / 1000,
                                 ((FileTime) attributes.get("lastModifiedTime")).toMillis() / 1000);
        } catch (IOException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** A file's status change and modification times, in seconds. */
    public static final class StatEntry {
        public final long st_ctime;
        public final long st_mtime;

        StatEntry(final long ctime, final long mtime) {
            st_ctime = ctime;
            st_mtime = mtime;
        }
    }
}
