package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * An evaluation task with an {@link EvaluationRequest}
 * and an {@link EvaluationResult} result.
 */
public interface Task extends Disposable {
    
    /**
     * A static final constant that is a task ID of illegal value,
     * used to ensure that non-negative IDs are well-defined.
     */
    static final long INVALID_TASK_ID = -1;

    /**
     * Constants are declared in lifecycle order, PENDING through FINISHED. toString gives the
     * lower-case name, not the constant name.
     */
    public enum State {
        PENDING("pending", 0), QUEUED ("queued", 1), RUNNING("running", 2), FINISHED ("finished", 3);
        
        private final String fName;
        
        private State(final String name, final int value) {
            fName = name;
        }
        
        @Override
        public String toString() {
            return fName;
        }
    }
    
    /**
     * @return the state of the task.
     */
    State getState();

    /*
     * Note that this interface only provides access to the first part of
     * the task's lifecycle, namely, the dispatching of evaluation. Once the
     * task has been dispatched, then access to most of the interface must
     * be done through the associated RemoteTaskFuture.
     */
    
    /**
     * @return the {@link EvaluationRequest}.
     */
    EvaluationRequest getEvaluationRequest() throws CancellationException;
    
    /**
     * @return the {@link RemoteTaskFuture} tied to this task.
     */
    RemoteTaskFuture getRemoteFuture();
    
    /**
     * Cancel this task.
     * @param problem An optional exception that signals the cause for cancellation.
     */
    void cancel(Exception problem);
    
    /**
     * @return true if the Task has been cancelled.
     */
    boolean isCancelled();
    
    /**
     * @return the ID for the task.
     */
    long getID();
    
    /**
     * Waits for task completion.
     * 
     * @param timeout maximum time to block for completion
     * @param timeUnit time unit of timeout
     * @return true if the task completed before timeout.
     */
    boolean await(long timeout, TimeUnit timeUnit) throws InterruptedException;
}
