/*
 * Stand-in for the host's Swing utilities.
 */
package com.mathworks.mwswing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public final class MJUtilities {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "MJUtilities timer");
        t.setDaemon(true);
        return t;
    });

    private MJUtilities() {
    }

    /** Runs the task on the Swing event thread after the delay. */
    public static void invokeLater(Runnable task, long delay, TimeUnit unit) {
        TIMER.schedule(() -> SwingUtilities.invokeLater(task), delay, unit);
    }
}
