package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Task} that is associated directly with an {@link EvaluationRequest}.
 * This interface is used for implementing non-collective evaluation jobs.
 *
 */
public interface PlainTask extends Task {
    
    /**
     * @return the diary string generated during evaluation, i.e. displayed in the Command Window
     * during execution on the worker.
     */
    String getDiary();
    
    /**
     * @return the resulting evaluation value (only call when the task has finished)
     */
    EvaluationResult getResult();
    
    /**
     * @return the instance for the worker doing the evaluation.
     */
    Instance getWorker();
    
    /**
     * @return the completion future associated with this task
     */
    RemotePlainFuture getRemoteFuture();
    
    /**
     * @return an atomic boolean flag that records whether the result of this task has been read.
     */
    AtomicBoolean getReadFlag();
}
