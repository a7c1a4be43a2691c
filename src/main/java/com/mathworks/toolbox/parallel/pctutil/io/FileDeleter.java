/*
 * Recursively deletes a file or a folder tree, removing children before their folder.
 */
package com.mathworks.toolbox.parallel.pctutil.io;

import java.io.File;

/**
 * Deletes files and folders with their contents.
 */
public final class FileDeleter {

    private FileDeleter() {
    }

    /**
     * Deletes the file, or the folder and everything in it. Symbolic links are deleted, not
     * followed.
     *
     * @return true if the file no longer exists
     */
    public static boolean deleteFile(final File file) {
        // listFiles returns null for a plain file or a folder that cannot be listed, so only
        // listable folders are emptied first. A link is deleted as itself, so its target is never
        // touched.
        final File[] children = java.nio.file.Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteFile(child);
            }
        }
        // A delete that fails because the file is already gone still counts as success. A child
        // that could not be deleted shows up here as a folder that cannot be deleted.
        return file.delete() || !file.exists();
    }
}
