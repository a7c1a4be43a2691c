package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An Interactive message which has to complete a fulfilling request event, therefore will have a 
 * sequence number from the Client associated with it
 * 
 */
abstract class AbstractTaskQueueReturnMessage 
    extends AbstractTaskQueueMessage
    implements TaskQueueReturnMessage {

    private static final long serialVersionUID = -879287087081793547L;

    /** The request sequence number associated with the task */
    private final long fOriginalSequence;

    /**
     * originalSequence is the client request this message answers, kept apart from taskID; the two
     * need not match.
     */
    AbstractTaskQueueReturnMessage(final long originalSequence,
                                   final long taskID,
                                   final Object data) {
        super(taskID, data);
        fOriginalSequence = originalSequence;
    }

    /**
     * Retrieve the sequence number of the original outstanding client request
     * 
     * @return The original sequence number of the Interactive request
     */
    @Override
    public long getOriginalSequenceNumber() {
        // Results built locally for a cancelled or failed wait carry -1 here.
        return fOriginalSequence;
    }
}
