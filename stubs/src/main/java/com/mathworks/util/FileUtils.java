/*
 * Stand-in for the host's file utilities (com.mathworks.util). The preferences folder is the
 * "mw.prefdir" system property, else .matlab-prefs in the user's home folder; it is created on first
 * use.
 */
package com.mathworks.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static File getPreferencesDirectory() {
        final File dir = new File(System.getProperty("mw.prefdir",
                new File(System.getProperty("user.home"), ".matlab-prefs").getPath()));
        dir.mkdirs();
        return dir;
    }

    /** relativePath resolved against basePath, normalised. */
    public static String resolveRelativePath(String basePath, String relativePath) {
        return new File(basePath).toPath().resolve(relativePath).normalize().toString();
    }
}
