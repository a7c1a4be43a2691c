package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An interface for a Interactive request that can be evaluated on the server side and formed into a 
 * return message to be sent from the server side to the client.
 *
 */
public interface EvaluationRequest extends TaskQueueRequestMessage {

    /**
     * Build the outgoing message for client side that contains the result (note the data should be distinct
     * from the data set into the future as there is no guarantee that the data is still in a consistent state)
     * 
     * @param originalSequence The original sequence number of the request
     * @param taskID The associated task ID
     * @param data The data to set into the future!
     * @param exception The exception associated with a failure to send this to the 
     * proxy task (an error e.g. Serialization etc).
     */
    EvaluationResult buildResult(final long originalSequence,
                                 final long taskID,
                                 final Object data,
                                 final Throwable exception);
}
