/*
 * Stand-in for the host's native engine calls. The host's start thread ("main") is the
 * language's main thread.
 */
package com.mathworks.jmi;

public final class NativeMatlab {

    private NativeMatlab() {
    }

    public static boolean nativeIsMatlabThread() {
        return "main".equals(Thread.currentThread().getName());
    }
}
