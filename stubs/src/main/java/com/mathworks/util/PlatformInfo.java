/*
 * Stand-in for the host's platform information (com.mathworks.util), from os.name.
 */
package com.mathworks.util;

public final class PlatformInfo {
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }
}
