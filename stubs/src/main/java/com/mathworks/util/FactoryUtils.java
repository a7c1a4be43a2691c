/*
 * Stand-in for the host's utilities: runs work on the Swing event thread and waits for it, and
 * lets queued events run.
 */
package com.mathworks.util;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public final class FactoryUtils {
    private FactoryUtils() {
    }

    /** Runs the work on the event thread and waits for it; on the event thread, runs it now. */
    public static void invokeAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Waits until the events queued so far have run; on the event thread, does nothing. */
    public static void processPendingEvents() {
        invokeAndWait(() -> { });
    }
}
