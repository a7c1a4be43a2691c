/*
 * Each newThread call takes the next number from a counter shared by all its threads and marks the
 * thread as a daemon, so the pool's threads never keep the JVM alive by themselves.
 */
package com.mathworks.matlabserver.common.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after a label and a count, e.g. "jersey-client-1", so that a pool's
 * threads can be told apart in a thread dump.
 */
public class LabelledThreadFactory implements ThreadFactory {
    private final String label;
    private final AtomicInteger count = new AtomicInteger();

    public LabelledThreadFactory(String label) {
        this.label = label;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet makes the numbering start at 1, and concurrent calls still get distinct
        // numbers.
        Thread thread = new Thread(runnable, label + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
