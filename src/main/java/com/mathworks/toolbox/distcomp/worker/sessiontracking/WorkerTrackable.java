/*
 * Trackable for a worker session, tagged with the WORKER type and keyed by the session UUID.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.UUID;

/**
 * {@link Trackable} for worker sessions.
 */
public final class WorkerTrackable extends AbstractTrackable {

    public WorkerTrackable(final UUID sessionUUID) {
        super(WorkerTrackableTypes.WORKER, sessionUUID);
    }

}
