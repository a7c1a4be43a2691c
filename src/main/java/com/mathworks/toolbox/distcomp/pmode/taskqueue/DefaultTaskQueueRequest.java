package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An Interactive message which has to complete a fulfilling request event, therefore will have a unique 
 * sequence number from the Client associated with it
 * 
 */
abstract class DefaultTaskQueueRequest 
    extends AbstractTaskQueueMessage 
    implements AsynchronousEvaluationRequest {

    private static final long serialVersionUID = 7117142937056482050L;

    /**
     * Holds only the task ID and data; unlike return messages, no sequence is stored.
     */
    DefaultTaskQueueRequest(final long taskID,
                            final Object data) {
        super(taskID, data);
    }

}
