/*
 * Stand-in for the host's native engine calls. The host's start thread ("main") is the
 * language's main thread. A lab's command window writes to the writers that are set up for it.
 */
package com.mathworks.jmi;

import java.io.Writer;

public final class NativeMatlab {
    private static volatile Writer sLabOut;
    private static volatile Writer sLabErr;

    private NativeMatlab() {
    }

    /** The engine's version: the release that worker-default.properties names. */
    public static String GetMatlabVersion() {
        return "8.4.0 (R2014b)";
    }

    public static boolean nativeIsMatlabThread() {
        return "main".equals(Thread.currentThread().getName());
    }

    public static void nativeLabCmdWinSetup(final Writer out, final Writer err) {
        sLabOut = out;
        sLabErr = err;
    }

    public static void nativeLabCmdWinRemove() {
        sLabOut = null;
        sLabErr = null;
    }

    static Writer getLabOut() {
        return sLabOut;
    }

    static Writer getLabErr() {
        return sLabErr;
    }
}
