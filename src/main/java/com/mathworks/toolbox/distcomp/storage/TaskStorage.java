/*
 * Declares the task side of the job manager's storage: adding and removing tasks, and finding or
 * counting them by job, by state, or by a job together with its tasks' states.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;

import net.jini.id.Uuid;

/**
 * The job manager's store of tasks. Tasks of a job come back in the order they were put.
 */
public interface TaskStorage extends Storage {

    /**
     * Adds a task and returns a Uuid, the type removeTask takes.
     */
    Uuid putTask(TaskImpl task) throws StorageException;

    void removeTask(final Uuid taskGUID) throws StorageException;

    Uuid[] readTasksByJobID(Uuid job) throws StorageException;

    /**
     * Batch form that takes several jobs in one call.
     */
    Uuid[][] readTasksByJobID(Uuid[] jobs) throws StorageException;

    /** @return for each state, the job's tasks in it */
    Uuid[][] readTasksByJobIDAndState(Uuid job, int[] states) throws StorageException;

    /**
     * Batch form: several jobs, each with its own list of states.
     */
    Uuid[][][] readTasksByJobIDAndState(Uuid[] jobs, int[][] statesList) throws StorageException;

    /** @return the job's tasks in a state before the one given */
    Uuid[] readTasksByJobIDAndBeforeState(Uuid jobUuid, int state) throws MJSException;

    /**
     * Finds tasks by state across all jobs.
     */
    Uuid[] readTasksByState(int state) throws StorageException;

    /** @return the job's tasks in either state */
    Uuid[] readTasksByJobIDAndState(Uuid job, int state1, int state2) throws StorageException;

    int countTasksByJobID(Uuid job) throws StorageException;

    int countTasksByJobIDAndState(Uuid job, int state) throws StorageException;

    /**
     * Counting counterpart of readTasksByJobIDAndBeforeState; unlike that method it throws only
     * StorageException.
     */
    int countTasksByJobIDAndBeforeState(Uuid job, int state) throws StorageException;
}
