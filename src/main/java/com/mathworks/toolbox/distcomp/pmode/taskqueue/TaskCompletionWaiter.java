package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Convenience class that listens on a TaskQueue for task completion,
 * and waits for it given a timeout.
 */
public class TaskCompletionWaiter implements TaskCompletionListener, Disposable {
	
	// The following relates to Disposable
	private final TaskQueue fTaskQueue;
	private final AtomicBoolean fDisposed = new AtomicBoolean(false);
	
	private final Object fSync = new Object();
	/**
	 * Last completed task ID, read and written only while holding fSync.
	 */
	private long fCompletedID = Task.INVALID_TASK_ID;
	
	/**
	 * Constructs a new TaskCompletionWaiter for use to wait on the completion
	 * of a single task. 
	 *  
	 * @param taskQueue The TaskQueue that can register listeners for task completion status.
	 * @return the TaskCompletionWaiter
	 */
	public static TaskCompletionWaiter build(final TaskQueue taskQueue) {
		// Registered after construction completes, so the queue never sees a partly built waiter.
		// dispose removes the registration.
		final TaskCompletionWaiter waiter = new TaskCompletionWaiter(taskQueue);
		taskQueue.addTaskCompletionListener(waiter);
		return waiter;
	}

	private TaskCompletionWaiter(final TaskQueue taskQueue) {
		fTaskQueue = taskQueue;
	}
	
	/**
	 * Implements the `TaskCompletionListener` interface.  Records the ID of the
	 * completed task and wakes any waiters.
	 */
	@Override
    public void completed(final Task task) {
		synchronized (fSync) {
			// Any task's completion wakes waiters, and a later completion overwrites an earlier
			// ID.
			fCompletedID = task.getID();
			fSync.notifyAll();
		}
	}

	/**
	 * Blocks until either the timeout occurs or a task completes.
	 * 
	 * @param duration the amount of time to wait before timeout
	 * @param units the time units of <code>duration</code>
	 * @return the ID of the task that completed, or Task.INVALID_TASK_ID if no task completed
	 * before timeout.
	 * @throws InterruptedException
	 */
	public long awaitTaskCompletion(final long duration, final TimeUnit units) throws InterruptedException {
		assert !fDisposed.get() : "This WaitForOneHelper has been disposed of.";
		final long timeoutMillis = units.toMillis(duration);
		
		synchronized (fSync) {
			// Reset before waiting, so completions before this call or between calls are not
			// reported. A duration under one millisecond becomes wait(0), which has no timeout. A
			// spurious wakeup returns INVALID_TASK_ID.
			fCompletedID = Task.INVALID_TASK_ID;
		    fSync.wait(timeoutMillis);
		    return fCompletedID;
		}
	}
    
    public boolean isDisposed() {
    	return fDisposed.get();
    }
	
	@Override
	public void dispose() {
		// getAndSet makes the listener removal happen once. Repeated dispose calls do nothing.
		if (!fDisposed.getAndSet(true)) {
		    fTaskQueue.removeTaskCompletionListener(this);
		}
	}

}
