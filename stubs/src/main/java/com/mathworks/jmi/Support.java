/*
 * Stand-in for the host's engine support queries: whether windows can be shown.
 */
package com.mathworks.jmi;

import java.awt.GraphicsEnvironment;

public final class Support {
    private Support() {
    }

    public static boolean useAWT() {
        return !GraphicsEnvironment.isHeadless();
    }
}
