/*
 * Opens a file to all users by passing false for owner-only to each setter. Folders also get
 * execute permission, which lets other users enter them.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;

/**
 * File permissions for folders the comparison tools share between users.
 */
public final class FilePermissions {
    private FilePermissions() {
    }

    /**
     * Lets every user read and write the file; a file system that refuses is left as it is.
     */
    public static void setWriteableForAll(File file) {
        file.setReadable(true, false);
        file.setWritable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        }
    }
}
