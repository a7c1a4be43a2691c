/*
 * A serializable, immutable pair: the number of labs and the id of the leading task. Both fields
 * are final and are set only by the constructor.
 */
package com.mathworks.toolbox.distcomp.pml;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * How the tasks of a job that run at the same time find each other: their number and the task
 * that leads them.
 */
public class ParallelJobSetupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int fNumLabs;
    private final Uuid fLeadingTask;

    public ParallelJobSetupInfo(final int numLabs, final Uuid leadingTask) {
        fNumLabs = numLabs;
        fLeadingTask = leadingTask;
    }

    public int getNumLabs() {
        return fNumLabs;
    }

    public Uuid getLeadingTask() {
        return fLeadingTask;
    }
}
