/*
 * Deletes a directory recursively through commons-io, or a plain file directly, then checks that
 * nothing remains at the path. A path that never existed passes silently.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Deletes files and folders, failing with a FileException when something stays.
 */
public final class FileDeleter {
    private FileDeleter() {
    }

    public static void deleteFile(File file) throws IOException {
        if (file.isDirectory()) {
            FileUtils.deleteDirectory(file);
        } else if (file.exists() && !file.delete()) {
            throw new FileException("exception.file.cantDelete", file.getAbsolutePath());
        }
        // Catches anything left by either branch, since the outcome is judged only by whether the
        // path still exists.
        if (file.exists()) {
            throw new FileException("exception.file.cantDelete", file.getAbsolutePath());
        }
    }
}
