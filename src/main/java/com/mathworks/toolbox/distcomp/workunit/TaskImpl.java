package com.mathworks.toolbox.distcomp.workunit;

import net.jini.id.Uuid;

/**
 * The job manager's record of a task of a job.
 */
public class TaskImpl extends WorkUnitImpl {

    private static final long serialVersionUID = 1L;

    private final Uuid fJobID;

    public TaskImpl(final Uuid id, final Uuid jobID, final String name) {
        super(id, name);
        fJobID = jobID;
    }

    public Uuid getJobID() {
        return fJobID;
    }
}
