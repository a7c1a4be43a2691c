/*
 * Trackable for a single task, tagged with the TASK type and identified by the given UUID.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.UUID;

/**
 * {@link Trackable} for tasks.
 */
public final class TaskTrackable extends AbstractTrackable {

    public TaskTrackable(final UUID taskUUID) {
        super(WorkerTrackableTypes.TASK, taskUUID);
    }

}
