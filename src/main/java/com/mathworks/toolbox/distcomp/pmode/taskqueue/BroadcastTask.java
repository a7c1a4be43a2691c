package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Collection;

/**
 * The server end interface to an Interactive task in the queue that has been sent to broadcast on all workers
 * 
 */
public interface BroadcastTask extends Task {

    /**
     * Retrieve a diary for a particular instance
     * 
     * @param instance The instance associated with the diary
     * @return The diary associated with a particular instance
     */
    String getDiary(final Instance instance);

    /**
     * Get a result for a particular instance
     * 
     * @param instance The instance associated with the result
     * @return The result associated with a particular instance
     */
    EvaluationResult getResult(final Instance instance);

    /**
     * Get the collection of workers that worked on this task
     * 
     * @return The workers that worked on this task
     */
    Collection<Instance> getWorkers();

    /**
     * Get the future that manages the remote task's state
     * 
     * @return The remote future managing the state of the remote task
     */
    RemoteBroadcastFuture getRemoteFuture();
}
