/*
 * An immutable, serializable pair of a job's id and the type name by which the client knows the
 * job.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * A job's id with the type by which the client knows it, as the client lists jobs.
 */
public final class JobIDAndMLType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Uuid fJobID;
    private final String fMLType;

    public JobIDAndMLType(final Uuid jobID, final String mlType) {
        fJobID = jobID;
        fMLType = mlType;
    }

    public Uuid getJobID() {
        return fJobID;
    }

    public String getMLType() {
        return fMLType;
    }

    @Override
    public String toString() {
        // The type comes first, so the text reads "<type> <id>".
        return fMLType + " " + fJobID;
    }
}
