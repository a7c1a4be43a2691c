/*
 * Stand-in for the host installer's platform description.
 */
package com.mathworks.instutil;

public interface Platform {
    boolean isWindows();

    /** Where the installer's native libraries are under the source folder. */
    String getNativeLibraryPath(String sourcePath);
}
