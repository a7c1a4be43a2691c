package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feval implementation of {@link PlainTask}.
 */
public final class FevalPlainTask extends AbstractPlainTask {
    
    // The following relates to Disposable
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    
    /**
     * Owned by this task and disposed together with it.
     */
    private final FevalEvaluationRequest fEvaluationRequest;
    
    /**
     * Builds the task.
     * @param taskID The identifier value
     * @param data The serialized data associated with the request
     * @return A new FevalPlainTask wrapped in a disposable object
     */
    public static DisposableObjectWrapper<FevalPlainTask> build(final long taskID, final Object data) {
        return new DisposableObjectWrapper<>(new FevalPlainTask(taskID, data));
    }
    
    private FevalPlainTask(final long taskID, final Object data) {
        super(taskID, new DefaultPlainRemoteFuture());
        fEvaluationRequest = new FevalEvaluationRequest(taskID, data);
    }

    @Override
    public EvaluationRequest getEvaluationRequest() throws CancellationException {
        return fEvaluationRequest;
    }

    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    @Override
    public void dispose() {
        // compareAndSet runs the cleanup at most once, even under concurrent calls. A second
        // dispose trips the assert when assertions are enabled and otherwise does nothing.
        final boolean disposedThisTime = fIsDisposed.compareAndSet(false, true);
        assert disposedThisTime;
        if (disposedThisTime) {
            fEvaluationRequest.dispose();
            final EvaluationResult result = getResult();
            // There may be no result yet, for example if the task never finished.
            if (result != null) {
                result.dispose();
            }
        }
    }
}
