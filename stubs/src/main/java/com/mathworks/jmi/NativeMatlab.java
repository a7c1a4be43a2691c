/*
 * Stand-in for the host's native engine calls. The host's start thread ("main") is the
 * language's main thread.
 */
package com.mathworks.jmi;

import java.io.Writer;

public final class NativeMatlab {

    private NativeMatlab() {
    }

    public static boolean nativeIsMatlabThread() {
        return "main".equals(Thread.currentThread().getName());
    }

    /**
     * Where the command window's output and error text go. The engine stand-in writes each
     * request's text to the request's own writers, so the command window keeps none.
     */
    public static void nativeLabCmdWinSetup(Writer output, Writer error) {
    }
}
