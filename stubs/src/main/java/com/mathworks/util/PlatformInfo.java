/*
 * Stand-in for the host's platform queries, answered from the Java system properties.
 */
package com.mathworks.util;

import java.util.Locale;

public final class PlatformInfo {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    private static final String ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isUnix() {
        return !isWindows();
    }

    /** True where windows are drawn by an X server: Unix other than the Mac. */
    public static boolean isXWindows() {
        return isUnix() && !isMacintosh();
    }

    public static boolean isIntelMac() {
        return isMacintosh() && (ARCH.contains("86") || ARCH.equals("amd64"));
    }

    public static boolean is64Bit() {
        return ARCH.contains("64");
    }

    public static boolean isWindows64() {
        return isWindows() && is64Bit();
    }

    public static boolean isLinux64() {
        return isLinux() && is64Bit();
    }

    public static boolean isIntelMac64() {
        return isIntelMac() && is64Bit();
    }
}
