/*
 * Adds to a job its simultaneous-task set-up: the set-up info, a test for the leading task, and
 * the lab count.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.Job;

import net.jini.id.Uuid;

/**
 * A job whose tasks run at the same time, one on each lab, and talk to each other.
 */
public interface SimultaneousTasksJob extends Job {

    ParallelJobSetupInfo getParallelJobSetupInfo();

    boolean isLeadingTask(Uuid task);

    int getNumLabs();
}
