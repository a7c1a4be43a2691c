/*
 * Stand-in for the host installer's platform names.
 */
package com.mathworks.instutil;

public enum Arch {
    GLNXA64("glnxa64"),
    MACI64("maci64"),
    WIN64("win64");

    private final String string;

    Arch(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    /** The platform of this machine. */
    static Arch current() {
        final String os = System.getProperty("os.name").toLowerCase();
        return os.startsWith("windows") ? WIN64 : os.startsWith("mac") ? MACI64 : GLNXA64;
    }
}
