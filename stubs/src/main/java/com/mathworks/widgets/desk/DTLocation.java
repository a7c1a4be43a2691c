/*
 * Stand-in for the host's desktop: where a client goes. Only windows of their own (external) are
 * offered here.
 */
package com.mathworks.widgets.desk;

public final class DTLocation {
    private DTLocation() {
    }

    public static DTLocation createExternal() {
        return new DTLocation();
    }
}
