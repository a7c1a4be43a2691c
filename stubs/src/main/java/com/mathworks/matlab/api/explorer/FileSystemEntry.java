/*
 * Stand-in for the host's file browser API: a file or folder shown in the file browser.
 */
package com.mathworks.matlab.api.explorer;

import java.io.File;

public class FileSystemEntry {
    private final File file;

    public FileSystemEntry(File file) {
        this.file = file;
    }

    public FileLocation getLocation() {
        return new FileLocation(file);
    }

    public String getName() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }
}
