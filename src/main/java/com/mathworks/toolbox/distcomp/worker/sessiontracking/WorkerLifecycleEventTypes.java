package com.mathworks.toolbox.distcomp.worker.sessiontracking;

/**
 * Lifecycle events for the Worker Session.
 */
public enum WorkerLifecycleEventTypes implements LifecycleEventType {
    /**
     * Constant names appear in log messages such as WORKER_STARTED, so renaming one changes the
     * log output.
     */
    STARTED,
    RUNNING,
    STOPPED;
}
