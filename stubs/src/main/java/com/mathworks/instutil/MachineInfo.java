/*
 * Stand-in for the host installer's machine description.
 */
package com.mathworks.instutil;

public final class MachineInfo {
    private MachineInfo() {
    }

    public static String getArch() {
        return Arch.current().getString();
    }
}
