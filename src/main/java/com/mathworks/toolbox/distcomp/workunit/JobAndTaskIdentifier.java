/*
 * An immutable pair of a job id and a task attempt. The no-argument constructor leaves both null,
 * which means no job. getTaskID() unwraps the attempt and returns null when there is none.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * The job and task attempt that a worker runs; made empty while it runs none.
 */
public final class JobAndTaskIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Uuid fJobID;
    private final TaskAttemptIdentifier fTaskAttempt;

    /** No job and no task. */
    public JobAndTaskIdentifier() {
        // Both null stands for a worker that is running nothing.
        this(null, null);
    }

    public JobAndTaskIdentifier(final Uuid jobID, final TaskAttemptIdentifier taskAttempt) {
        fJobID = jobID;
        fTaskAttempt = taskAttempt;
    }

    public Uuid getJobID() {
        return fJobID;
    }

    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fTaskAttempt;
    }

    public Uuid getTaskID() {
        // Without an attempt there is no task id, so this returns null instead of throwing.
        return fTaskAttempt == null ? null : fTaskAttempt.getTaskID();
    }

    @Override
    public String toString() {
        // A null job id prints "no job" whatever the attempt holds. Otherwise the text is "job
        // <id>, task <attempt>", and a missing attempt prints as null.
        return fJobID == null ? "no job" : "job " + fJobID + ", task " + fTaskAttempt;
    }
}
