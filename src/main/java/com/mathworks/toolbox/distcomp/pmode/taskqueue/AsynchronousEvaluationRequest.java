package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;

import java.io.Writer;
import java.util.concurrent.Future;

/**
 * An interface for an Interactive request that can be evaluated sent to the server side of the infrastructure
 * through the interactive task queue. The request can be processed with the resulting data fulfilling
 * the request by being set into a future.
 *
 */
public interface AsynchronousEvaluationRequest extends EvaluationRequest {

    /**
     * Output from the evaluation goes to the two writers; the result data comes back through the
     * returned future.
     */
    Future<Object> evaluate(final SessionService sessionService,
                            final Writer stdoutWriter,
                            final Writer stderrWriter);
}
