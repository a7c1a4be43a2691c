/*
 * Stand-in for the host's system services library (native): the processor count comes from the
 * Java runtime.
 */
package com.mathworks.services;

public final class SystemServices {

    private SystemServices() {
    }

    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
