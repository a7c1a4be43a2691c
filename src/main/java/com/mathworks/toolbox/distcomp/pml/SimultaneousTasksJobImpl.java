/*
 * Keeps the set-up info in a mutable field that starts null. Until setParallelJobSetupInfo is
 * called, no task counts as leading and getNumLabs reads 0.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.JobImpl;

import net.jini.id.Uuid;

/**
 * The job manager's record of a job whose tasks run at the same time; its set-up is known once
 * its labs are chosen.
 */
public class SimultaneousTasksJobImpl extends JobImpl implements SimultaneousTasksJob {

    private static final long serialVersionUID = 1L;

    private ParallelJobSetupInfo fSetupInfo;

    public SimultaneousTasksJobImpl(final Uuid id, final String mlType, final String name) {
        super(id, mlType, name);
    }

    public void setParallelJobSetupInfo(final ParallelJobSetupInfo setupInfo) {
        fSetupInfo = setupInfo;
    }

    @Override
    public ParallelJobSetupInfo getParallelJobSetupInfo() {
        return fSetupInfo;
    }

    @Override
    public boolean isLeadingTask(final Uuid task) {
        // Returns false before the set-up is known; task must not be null, since equals is called
        // on it.
        return fSetupInfo != null && task.equals(fSetupInfo.getLeadingTask());
    }

    @Override
    public int getNumLabs() {
        return fSetupInfo == null ? 0 : fSetupInfo.getNumLabs();
    }
}
