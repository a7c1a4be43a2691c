/*
 * Stand-in for the host's interface to the language engine: quit listeners run when the
 * process ends.
 */
package com.mathworks.jmi;

public class Matlab {

    public static void registerQuitListener(final Runnable listener) {
        Runtime.getRuntime().addShutdownHook(new Thread(listener, "MATLAB quit listener"));
    }
}
