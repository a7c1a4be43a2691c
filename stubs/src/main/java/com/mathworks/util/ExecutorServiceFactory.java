/*
 * Stand-in for the host's executor factory.
 */
package com.mathworks.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutorServiceFactory {
    private ExecutorServiceFactory() {
    }

    /** Runs the task at once and then every period on one daemon thread named name. */
    public static ScheduledExecutorService createScheduledExecutorService(final String name, Runnable task,
                                                                          long period, TimeUnit unit) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        service.scheduleWithFixedDelay(task, 0, period, unit);
        return service;
    }
}
