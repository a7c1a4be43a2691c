package com.mathworks.toolbox.distcomp.jobmanager;

/**
 * Tells whether the job manager holds jobs that are queued or running, so that the activity
 * notifier can report the cluster busy or idle.
 */
public interface JobCounter {

    /**
     * @return true when at least one job is queued or running
     */
    boolean queuedOrRunningJobsPresent() throws InterruptedException;
}
