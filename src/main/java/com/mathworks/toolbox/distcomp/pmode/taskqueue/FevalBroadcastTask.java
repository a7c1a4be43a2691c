package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An Interactive task used to send a broadcast request to all organized (pool) workers that
 * are currently available for a broadcasting session.
 * 
 */
public final class FevalBroadcastTask extends AbstractBroadcastTask {
    
    private final FevalEvaluationRequest fEvaluationRequest;
    
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    /**
     * Wrap this task in a disposable object wrapper
     * @param sequence The sequence number of that client request to be used as the messages ID
     * @param data The data representing the broadcast request
     * @return The wrapped object 
     */
    public static DisposableObjectWrapper<FevalBroadcastTask> build(final long sequence,
                                                                    final Object data) {
        // The wrapper is the disposal handle; dispose releases the request and each worker's
        // result.
        return new DisposableObjectWrapper<FevalBroadcastTask>(new FevalBroadcastTask(sequence, data));
    }

    /**
     * Utility method to perform the construction of a task, and at the same time set
     * it up with a Remote broadcast future.
     * 
     * @param sequence The sequence number of the client request, used as the task ID
     * @param data The data representing the broadcast request
     */
    private FevalBroadcastTask(final long sequence,
                           final Object data) {
        // The client sequence serves as both the task ID and the request ID.
        super(sequence, new DefaultBroadcastRemoteFuture());
        fEvaluationRequest = new FevalEvaluationRequest(sequence, data);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.pmode.taskqueue.Task#getEvaluationRequest()
     */
    @Override
    public EvaluationRequest getEvaluationRequest() throws CancellationException {
        return fEvaluationRequest;
    }
    
    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    @Override
    public void dispose() {
        final boolean justDisposed = fIsDisposed.compareAndSet(false, true);
        assert (justDisposed);
        // The guard still holds with assertions off, so a second call disposes nothing.
        if (justDisposed) {
            fEvaluationRequest.dispose();
            final Collection<Instance> instances = getWorkers();
            if (instances != null) {
                for (final Instance i : instances) {
                    // getResult gives null until the task is FINISHED, so disposing earlier frees
                    // only the request.
                    final EvaluationResult result = getResult(i);
                    // Null for a worker with no entry in the result map.
                    if (result != null) {
                        result.dispose();
                    }
                }
            }
        }
    }
}
