/*
 * Callback with one method per work unit kind, so jobs and tasks can be prepared differently.
 */
package com.mathworks.toolbox.distcomp.workunit;

/**
 * Readies a job or task that is put into, or read back from, the storage, for the job manager
 * that holds it.
 */
public interface WorkUnitInitializer {

    void initializeJob(JobImpl job);

    void initializeTask(TaskImpl task);
}
