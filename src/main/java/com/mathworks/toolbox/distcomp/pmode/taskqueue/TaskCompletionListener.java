package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Listener interface for task completion events.
 */
public interface TaskCompletionListener {
	/**
	 * May be called for any task in the queue. TaskCompletionWaiter keeps only the task's ID.
	 */
	void completed(Task task);
}
