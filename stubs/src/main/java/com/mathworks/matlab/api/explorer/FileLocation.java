/*
 * Stand-in for the host's file browser API: where an entry is, as a path.
 */
package com.mathworks.matlab.api.explorer;

import java.io.File;

public final class FileLocation {
    private final File file;

    public FileLocation(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
