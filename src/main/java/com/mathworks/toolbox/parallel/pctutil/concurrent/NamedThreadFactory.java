/*
 * Makes threads for executors. Each thread gets the prefix plus a running count that starts at 1,
 * the factory's daemon setting and one uncaught-exception handler shared by all of the factory's
 * threads. The two static creators differ only in the handler: the shorter one builds a handler
 * that logs to the logger, the longer one takes any handler. Both make daemon threads, so these
 * threads never keep the JVM alive.
 */
package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates threads named by a prefix and a running number, so that a thread dump tells which
 * executor each thread serves. Uncaught exceptions are logged to the given logger unless a handler
 * is given; a null logger logs nothing.
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final String fNamePrefix;
    private final boolean fDaemon;
    private final Thread.UncaughtExceptionHandler fExceptionHandler;
    /**
     * Shared by all threads of one factory; it is atomic so concurrent newThread calls get
     * distinct numbers.
     */
    private final AtomicInteger fThreadNumber = new AtomicInteger(0);

    private NamedThreadFactory(final String namePrefix, final boolean daemon,
                               final Thread.UncaughtExceptionHandler exceptionHandler) {
        fNamePrefix = namePrefix;
        fDaemon = daemon;
        fExceptionHandler = exceptionHandler;
    }

    /**
     * Creates a factory of daemon threads that log uncaught exceptions to {@code logger}.
     */
    public static NamedThreadFactory createDaemonThreadFactory(final String namePrefix, final Logger logger) {
        return createDaemonThreadFactory(namePrefix, logger, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                // The handler checks the logger itself, so a null logger gives a handler that
                // drops the exception.
                if (logger != null) {
                    logger.log(Level.SEVERE, "Uncaught exception in thread " + t.getName(), e);
                }
            }
        });
    }

    /**
     * Creates a factory of daemon threads that pass uncaught exceptions to {@code handler}.
     */
    public static NamedThreadFactory createDaemonThreadFactory(final String namePrefix, final Logger logger,
                                                               final Thread.UncaughtExceptionHandler handler) {
        // The logger here only records that a factory was created; it has no effect on the
        // threads.
        if (logger != null) {
            logger.log(Level.FINEST, "Creating thread factory " + namePrefix);
        }
        return new NamedThreadFactory(namePrefix, true, handler);
    }

    @Override
    public Thread newThread(final Runnable r) {
        // The first thread is named, for example, "ReplySocketServer1" and the next
        // "ReplySocketServer2"; the prefix is used as it is, with no separator.
        final Thread thread = new Thread(r, fNamePrefix + fThreadNumber.incrementAndGet());
        thread.setDaemon(fDaemon);
        // A null handler, which the longer creator allows, leaves the thread with the default
        // handling.
        thread.setUncaughtExceptionHandler(fExceptionHandler);
        return thread;
    }
}
