/*
 * Task-queue message that is also observable; TaskDispatcherImpl.dispatch accepts this type.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

public interface TaskQueueRequestMessage extends TaskQueueMessage, ObservableMessage { }
