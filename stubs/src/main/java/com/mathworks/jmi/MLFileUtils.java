/*
 * Stand-in for the host's engine interface: which files hold MATLAB code, by their extension.
 */
package com.mathworks.jmi;

import java.util.Locale;

public final class MLFileUtils {
    private MLFileUtils() {
    }

    public static boolean isMatlabCodeFile(String fileName) {
        final String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".m") || name.endsWith(".mlx") || name.endsWith(".p");
    }
}
