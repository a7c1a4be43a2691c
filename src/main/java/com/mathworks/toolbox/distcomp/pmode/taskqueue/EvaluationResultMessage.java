package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * A wrapper class for results sent from a thin client to the association on the gateway
 * 
 */
abstract class EvaluationResultMessage 
    extends AbstractTaskQueueFinalReturnMessage 
    implements EvaluationResult {

    private static final long serialVersionUID = -5703472843853352603L;

    /** The exception data */
    private final Throwable fException;

    EvaluationResultMessage(final long originalSequence,
                            final long taskID,
                            final Object payload,
                            final Throwable exception) {
        super(originalSequence, taskID, payload);
        fException = exception;
    }

    /**
     * Was an error returned in this evaluation result
     * 
     * @return True if an error occurred
     */
    @Override
    public boolean hasError() {
        // An error is marked only by a non-null exception; a payload may still be present.
        return fException != null;
    }

    /**
     * Retrieve the error returned by the result
     * 
     * @return The associated error
     */
    @Override
    public Throwable getError() {
        return fException;
    }

    /**
     * Retrieve the Object result associated with the evaluation result
     * 
     * @return The Object result
     */
    @Override
    public Object getResult() {
        // Returns every data object held in the buffers as an array, not a single value.
        return getAllData();
    }

}
