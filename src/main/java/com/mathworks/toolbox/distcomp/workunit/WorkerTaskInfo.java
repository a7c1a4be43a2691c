package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Encapsulates information about a Worker executing a TaskAttempt
 * 
 */
public class WorkerTaskInfo implements Serializable
{
    /**
     * The fixed serialVersionUID keeps serialized instances compatible while the fields stay the
     * same.
     */
    private static final long serialVersionUID = -7177853844107816265L;

    private Worker fWorker;
    private JobAndTaskIdentifier fJobAndTask;

    public WorkerTaskInfo(final Worker worker,
                          final JobAndTaskIdentifier jobAndTaskIdentifier)
    {
        // These checks run only with assertions enabled. Without them, a null identifier makes the
        // job, task and attempt getters throw NullPointerException.
        assert (worker != null) : "worker was null";
        assert (jobAndTaskIdentifier != null) : "taskAttempt was null";
        
        fWorker = worker;
        fJobAndTask = jobAndTaskIdentifier;
    }

    /** @return the Worker */
    public Worker getWorker()
    {
        return fWorker;
    }

    /** @return the JobAndTaskIdentifier for the TaskAttempt currently being executed on the Worker */
    public JobAndTaskIdentifier getJobAndTaskIdentifier()
    {
        return fJobAndTask;
    }

    /** @return the UUID of the Job associated with the Task that the Task attempt is being made on. */
    public Uuid getJobID()
    {
        // The job, task and attempt IDs all come from the stored identifier, so they always agree
        // with getJobAndTaskIdentifier().
        return fJobAndTask.getJobID();
    }

    /** @return the TaskAttemptIdentifier for the current TaskAttempt being executed on the Worker */
    public TaskAttemptIdentifier getTaskAttemptIdentifier()
    {
        return fJobAndTask.getTaskAttemptIdentifier();
    }

    /** @return the UUID of the Task that this TaskAttempt is attempting to execute */
    public Uuid getTaskID()
    {
        return fJobAndTask.getTaskID();
    }
}
