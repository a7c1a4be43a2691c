/*
 * Stand-in for the host installer's platform description.
 */
package com.mathworks.instutil;

public class PlatformImpl {
    public String getArchString() {
        return Arch.current().getString();
    }
}
