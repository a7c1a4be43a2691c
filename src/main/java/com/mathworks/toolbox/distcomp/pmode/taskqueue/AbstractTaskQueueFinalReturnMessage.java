package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An Abstract class for the final Interactive return message sent for a task request.
 * 
 */
abstract class AbstractTaskQueueFinalReturnMessage 
    extends AbstractTaskQueueReturnMessage
    implements TaskQueueFinalReturnMessage {

    private static final long serialVersionUID = 1466174652824878090L;

    /**
     * Adds no state; the message carries the request sequence, the task ID and the data.
     */
    AbstractTaskQueueFinalReturnMessage(final long originalSequence,
                                        final long taskID,
                                        final Object data) {
        super(originalSequence, taskID, data);
    }
}
