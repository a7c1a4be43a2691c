/*
 * Stand-in for the host's engine interface: running work on the Swing event thread and waiting
 * for it.
 */
package com.mathworks.jmi;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public final class AWTUtilities {
    private AWTUtilities() {
    }

    public static void invokeAndWait(Runnable work) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            SwingUtilities.invokeAndWait(work);
        }
    }
}
