/*
 * Holds a single worker in a static volatile field, so a registration made on one thread is seen
 * by all others, and the last call wins.
 */
package com.mathworks.matlabserver.workercommon.worker;

import com.mathworks.matlabserver.workercommon.worker.init.WorkerInitializer;

/**
 * The worker of this MATLAB process; registering another replaces it.
 */
public final class WorkerRegistry {
    private static volatile WorkerInitializer worker;

    private WorkerRegistry() {
    }

    public static void register(WorkerInitializer workerInitializer) {
        worker = workerInitializer;
    }
}
