/*
 * Stand-in for the host's desktop: where a client goes. Only windows of their own (external) are
 * offered here.
 */
package com.mathworks.widgets.desk;

public final class DTLocation {
    private DTLocation() {
    }

    /** A place in the desktop's layout, e.g. "S" below the documents: here, a window of its own. */
    public static DTLocation create(String where) {
        return new DTLocation();
    }

    public static DTLocation createExternal() {
        return new DTLocation();
    }
}
