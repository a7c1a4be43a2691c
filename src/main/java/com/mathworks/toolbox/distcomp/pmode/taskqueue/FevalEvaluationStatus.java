package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Constants to communicate evaluation success of
 * <code>parallel.internal.queue.evaluateRequest</code>.
 */
public interface FevalEvaluationStatus {

    /** Evaluation was successful.  */
	public final static int EVALUATION_OK = 0;
	/** Evaluation was unsuccessful. */
	public final static int EVALUATION_ERROR = 1;
	
	/**
	 * During deserialization, the callback that deserializes a function could not find its code.
	 */
	public final static int CODE_NOT_FOUND_DURING_DESERIALIZATION = 2;
	
	/**
	 * After successful deserialization, the function was found to be undefined on the worker.
	 */
	public final static int EVALUATION_RESULTED_IN_UNDEFINED_FUNCTION = 3;
}
