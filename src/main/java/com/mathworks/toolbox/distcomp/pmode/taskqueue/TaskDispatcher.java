package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/**
 * A dispatcher suitable for processing task-related messages. 
 */
public interface TaskDispatcher extends Dispatcher<TaskQueueRequestMessage> {
    
}
