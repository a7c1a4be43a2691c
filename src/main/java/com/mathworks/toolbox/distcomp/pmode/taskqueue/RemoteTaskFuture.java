package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.TimeUnit;

/**
 * A future for {@link Task} completion that supports cancel for a task that is queued.
 * This interface operates at a level above any specific {@link Task} type. More
 * specific future interfaces, such as {@link RemotePlainFuture}, return the relevant
 * information about their results, diaries, etc.
 *
 */
public interface RemoteTaskFuture {
    
    /** @return the state of the task. */
    Task.State getState();

    /**
     * Mimics Future.isCanceled().
     * @return true if the associated {@link Task} has been canceled.
     */
    boolean isCancelled();
    
    /**
     * Attempts to cancel a task.
     * @param mayInterruptIfRunning - whether a running task may be interrupted.
     * @param problem An optional exception that represents the cause of cancellation.
     * @return true if cancellation was achieved, or false if cancellation was unsuccessful.
     */
    boolean cancel(boolean mayInterruptIfRunning, Exception problem);
    
    /**
     * Communications thread should invoke this when the evaluation task
     * has been set to the QUEUED state.
     */
    void setQueued();
    
    /**
     * Registers a task to be run when the current task is cancelled.
     * @param task A runnable to be executed upon cancellation of the task.
     */
    void addCancelTask(Runnable task);
    
    /**
     * Mimics {@link java.util.concurrent.Future#get(long, TimeUnit)}, except returning
     * whether the task completed instead.
     *
     * @param timeout - the maximum time to wait.
     * @param unit - the time unit of the timeout argument.
     * @return true if the task was completed, and false if it timed out before task completion.
     * @throws InterruptedException If interrupted while waiting.
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * Mimics {@link java.util.concurrent.Future#get()}.
     *
     * @throws InterruptedException If interrupted while waiting.
     */
    void await() throws InterruptedException;
}
