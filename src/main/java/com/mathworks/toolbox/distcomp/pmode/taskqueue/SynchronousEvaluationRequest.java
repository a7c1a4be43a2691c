package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;

import java.io.Writer;

/**
 * An {@link EvaluationRequest} which is evaluated synchronously.
 */
public interface SynchronousEvaluationRequest extends EvaluationRequest {
    
    /**
     * Invokes the evaluation and returns its result.
     */
    Object evaluate(
            SessionService service,
            Writer outWriter, 
            Writer errWriter) throws Exception;
}
