/*
 * The two category tags used by worker and task trackables.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

public enum WorkerTrackableTypes implements TrackableType {
    WORKER,
    TASK;
}
