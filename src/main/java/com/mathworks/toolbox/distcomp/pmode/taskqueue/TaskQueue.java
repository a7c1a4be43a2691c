/*
 * Contract for a queue that accepts wrapped plain and broadcast tasks, exposes its outstanding
 * tasks and worker count, registers completion listeners and can be shut down.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.List;

public interface TaskQueue {

    int getNumWorkers();

    void submit(DisposableObjectWrapper<PlainTask> task);

    void broadcast(DisposableObjectWrapper<BroadcastTask> task);

    List<DisposableObjectWrapper<? extends Task>> getOutstandingTasks();

    DisposableObjectWrapper<? extends Task> getOutstandingTask(long taskID);

    boolean isValid();

    void addTaskCompletionListener(TaskCompletionListener listener);

    void removeTaskCompletionListener(TaskCompletionListener listener);

    void shutdown();
}
