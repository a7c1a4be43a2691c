/*
 * Builds fixed-size thread pools whose threads come from a LabelledThreadFactory carrying the
 * given label, and logs each creation; the one-argument form uses five threads.
 */
package com.mathworks.matlabserver.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class ExecutorServiceUtil {
    private static final Logger logger = Logger.getLogger(ExecutorServiceUtil.class.getName());
    private static final int DEFAULT_POOL_SIZE = 5;

    public static Executor getFixedPoolExecutorService(String threadFactoryLabel) {
        return getFixedPoolExecutorService(DEFAULT_POOL_SIZE, threadFactoryLabel);
    }

    public static Executor getFixedPoolExecutorService(int poolSize, String threadFactoryLabel) {
        logger.info("Creating a new thread-pool executor service with size ("+ poolSize + ") and thread-factory labelled " + threadFactoryLabel);
        // Each call makes a new pool and returns it typed as Executor, which has no shutdown
        // method.
        return Executors.newFixedThreadPool(poolSize, new LabelledThreadFactory(threadFactoryLabel));
    }
}
