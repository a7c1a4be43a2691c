/*
 * Base type for task-queue messages: a disposable Message that carries the ID of its task.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

public interface TaskQueueMessage extends Message, Disposable {

    long getTaskID();
}
