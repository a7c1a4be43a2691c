/*
 * Stand-in for the host's file utilities (com.mathworks.util). The preferences folder is the
 * "mw.prefdir" system property, else .matlab-prefs in the user's home folder; it is created on first
 * use. Unique temporary folders are made in java.io.tmpdir.
 */
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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

    /** A new empty folder in the temporary folder; with deleteOnExit, deleted with its files when the JVM exits. */
    public static File createUniqueTempDir(String prefix, boolean deleteOnExit) throws IOException {
        final File dir = Files.createTempDirectory(prefix).toFile();
        if (deleteOnExit) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> org.apache.commons.io.FileUtils.deleteQuietly(dir)));
        }
        return dir;
    }
}
