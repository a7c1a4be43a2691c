package com.mathworks.toolbox.distcomp.worker.sessiontracking;

/**
 * Interface for objects capable of sending lifecycle events.
 */
public interface LifecycleReporter {

    /**
     * Reports a worker lifecycle event.
     *
     * @param worker The worker to which the event refers.
     * @param eventType The event being reported.
     */
    void reportLifecycleEvent(Trackable worker, LifecycleEventType eventType);

    /**
     * Reports a task lifecycle event.
     *
     * @param worker The worker to which the event refers.
     * @param task The task to which the event refers.
     * @param eventType The event being reported.
     */
    void reportLifecycleEvent(Trackable worker, Trackable task, LifecycleEventType eventType);

}
