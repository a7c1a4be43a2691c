package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An Interactive result returned by the server code representing the fulfilment of a request sent by the client
 * 
 */
public interface EvaluationResult extends TaskQueueFinalReturnMessage {

    /**
     * Does this evaluation result have an error
     * 
     * @return True if the result has an error
     */
    boolean hasError();

    /**
     * Retrieve the error associated with the evaluation result
     * 
     * @return The error associated with the evaluation result
     */
    Throwable getError();

    /**
     * Retrieve the Object (All) result associated with the evaluation result - this is directly mappable to the user's MATLAB
     * type
     * 
     * @return The results object
     */
    Object getResult();
}
