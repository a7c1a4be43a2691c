/*
 * Declares the job side of the job manager's storage: putting and removing jobs, keeping the run
 * queue in order, and finding jobs by state, alone or together with their tasks' state. Every call
 * can fail with StorageException, and promoting or demoting a job can also fail with
 * WorkUnitStateException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * The job manager's store of jobs and of the queue in which they wait to run.
 */
public interface JobStorage extends Storage {

    /**
     * Stores a new job and returns a Uuid, the type the other calls here take for a job.
     */
    Uuid putJob(JobImpl job) throws StorageException;

    /** Removes the job, its tasks and their data. */
    void removeJob(final Uuid jobGUID) throws StorageException;

    /** Puts the job at the end of the queue. */
    void addToQueue(Uuid job) throws StorageException;

    /**
     * Counterpart of addToQueue; it takes the same job Uuid.
     */
    void removeFromQueue(Uuid job) throws StorageException;

    /** Moves a queued job one place towards the front of the queue. */
    void promoteJob(Uuid job) throws StorageException, WorkUnitStateException;

    /** Moves a queued job one place towards the end of the queue. */
    void demoteJob(Uuid job) throws StorageException, WorkUnitStateException;

    JobIDAndMLType[] readJobsAndTypes() throws StorageException;

    /** @return for each state, the jobs in it */
    JobIDAndMLType[][] readJobsAndTypesByState(final int[] states) throws StorageException;

    /** @return the jobs in the state, queued jobs in queue order */
    Uuid[] readJobsByState(int state) throws StorageException;

    /**
     * Selects jobs by their own state together with a state their tasks are in.
     */
    Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException;

    /** @return the first job in the state, in queue order, or null */
    Uuid readFirstJobByState(int state) throws StorageException;
}
