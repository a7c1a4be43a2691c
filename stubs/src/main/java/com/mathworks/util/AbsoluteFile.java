/*
 * Stand-in for the host's file known to have an absolute path.
 */
package com.mathworks.util;

import java.io.File;

public final class AbsoluteFile {
    private final File fFile;

    public AbsoluteFile(File file) {
        fFile = file.getAbsoluteFile();
    }

    public boolean exists() {
        return fFile.exists();
    }

    public String getPath() {
        return fFile.getPath();
    }
}
