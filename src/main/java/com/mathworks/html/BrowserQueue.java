/*
 * One static single-thread executor runs the tasks in sequence. Its thread is a daemon and does
 * not keep the JVM running, and the executor is never shut down, so tasks still waiting when the
 * JVM exits do not run.
 */
package com.mathworks.html;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs calls into browsers one after another on one daemon thread, off the Swing thread and in
 * the order they were queued.
 */
public final class BrowserQueue {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "BrowserQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BrowserQueue() {
    }

    public static void invokeLater(Runnable runnable) {
        QUEUE.execute(runnable);
    }
}
