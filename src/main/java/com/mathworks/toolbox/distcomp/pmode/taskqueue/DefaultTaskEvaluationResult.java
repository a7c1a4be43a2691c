package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * The default evaluation result which allows the tasks to be sent and set up in this fashion
 * 
 */
final class DefaultTaskEvaluationResult extends EvaluationResultMessage {

    private static final long serialVersionUID = -9134907857073131787L;

    /**
     * Also built locally with sequence -1 and no payload for a cancelled or failed wait.
     */
    DefaultTaskEvaluationResult(final long originalSequence,
                                final long taskID,
                                final Object payload,
                                final Throwable exception) {
        super(originalSequence, taskID, payload, exception);
    }
}
