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

    /** The engine stand-in writes no sink text, so there is nothing to publish. */
    public static void enableSinkTextEventPublishing() {
    }
}
