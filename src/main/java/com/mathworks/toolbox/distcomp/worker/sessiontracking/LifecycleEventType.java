package com.mathworks.toolbox.distcomp.worker.sessiontracking;

/**
 * Marker interface for worker lifecycle events.
 */
public interface LifecycleEventType {
}
