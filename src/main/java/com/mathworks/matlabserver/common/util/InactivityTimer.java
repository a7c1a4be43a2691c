/*
 * Runs a given action once after a fixed number of seconds unless it is stopped first, on a single
 * daemon thread owned by each instance. start cancels any pending run and schedules a new one, and
 * stop cancels it. Changing the delay or the action cancels the pending run without rescheduling,
 * so start must be called again to apply the change. All public methods lock the instance.
 */
package com.mathworks.matlabserver.common.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class InactivityTimer {

    private int maxInactiveSeconds;

    private Runnable inactivityAction;

    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> inactivityHandler;

    /**
     * Both checks run before the executor is created, so rejected arguments never create one.
     */
    public InactivityTimer(final int maxInactiveSeconds, final Runnable inactivityAction)
            throws IllegalArgumentException {
        super();

        if (maxInactiveSeconds <= 0) {
            throw new IllegalArgumentException("maxInactiveSeconds must be greater than 0");
        }

        if (inactivityAction == null) {
            throw new IllegalArgumentException("inactivityAction must not be null");
        }

        this.maxInactiveSeconds = maxInactiveSeconds;
        this.inactivityAction = inactivityAction;

        // Single daemon thread that runs the inactivity action
        scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {

            @Override
            public Thread newThread(final Runnable r) {
                final Thread thread = new Thread(r);
                thread.setName("inactivity timer");
                // A daemon thread does not keep the JVM alive while the action is still waiting.
                thread.setDaemon(true);
                return thread;
            }
        });

    }

    public synchronized void start() throws IllegalStateException {
        // Cancel the existing one, if any
        stop();

        // Guards values set through the setters, which skip the constructor checks; a null action
        // or zero seconds makes start throw.
        if (inactivityAction != null && maxInactiveSeconds != 0) {

            inactivityHandler = scheduler.schedule(inactivityAction,
                    maxInactiveSeconds, TimeUnit.SECONDS);
        } else {
            throw new IllegalStateException(
                    "inactivityAction must be set and maxInactiveSeconds must be > 0");
        }
    }

    public synchronized void stop() {
        if (inactivityHandler != null) {
            // cancel(true) also interrupts the action if it is already running; the handle is
            // kept, and cancelling it again has no effect.
            inactivityHandler.cancel(true);
        }
    }

    public synchronized int getMaxInactiveSeconds() {

        return maxInactiveSeconds;
    }

    public synchronized void setMaxInactiveSeconds(final int maxInactiveSeconds) {
        this.maxInactiveSeconds = maxInactiveSeconds;

        stop();
    }

    public synchronized Runnable getInactivityAction() {
        return inactivityAction;
    }

    public synchronized void setInactivityAction(final Runnable inactivityAction) {
        this.inactivityAction = inactivityAction;

        stop();
    }

}
