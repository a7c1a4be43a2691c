/*
 * Stand-in for the host installer's platform description: this machine's.
 */
package com.mathworks.instutil;

import java.io.File;

public class PlatformImpl implements Platform {
    public String getArchString() {
        return Arch.current().getString();
    }

    public boolean isWindows() {
        return Arch.current() == Arch.WIN64;
    }

    public String getNativeLibraryPath(String sourcePath) {
        return new File(new File(sourcePath, "bin"), getArchString()).getAbsolutePath();
    }
}
