package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The AbstractBroadcastTask uses an RemoteBroadcastFuture held by the Interactive infrastructure to
 * gather the result to be used by the scheduler or user.
 *
 */
public abstract class AbstractBroadcastTask extends AbstractTask implements BroadcastTask {

    private final RemoteBroadcastFuture fRemoteFuture;

    /**
     * Subclasses should implement a corresponding constructor and pass in the future for the
     * corresponding remote broadcast request
     * 
     * @param taskID
     * @param future
     */
    protected AbstractBroadcastTask(final long taskID,
                                    final RemoteBroadcastFuture future) {
        super(taskID);
        fRemoteFuture = future;
    }

    @Override
    public final String getDiary(final Instance instance) {
        return fRemoteFuture.getDiary(instance);
    }

    @Override
    public final EvaluationResult getResult(final Instance instance) {
        EvaluationResult result = null;
        boolean interrupted = false;

        // Before FINISHED there is nothing to read, so null is returned at once instead of
        // blocking in get().
        if (getState() == State.FINISHED) {
            // The loop keeps an interrupt from abandoning the read; get() is retried until it
            // returns or fails.
            for (;;) {
                try {
                    final Map<Instance, EvaluationResult> overallResult = fRemoteFuture.get();
                    // Null if this instance has no entry in the result map.
                    result = overallResult.get(instance);
                    break;
                } catch (final CancellationException e) {
                    // Task was cancelled
                    result = new DefaultTaskEvaluationResult(-1, this.getID(), null, e);
                    break;
                } catch (final ExecutionException e) {
                    // A failed or cancelled future becomes a result with sequence -1 and the
                    // exception as its error, so callers check hasError() rather than catch.
                    result = new DefaultTaskEvaluationResult(-1, this.getID(), null, e);
                    break;
                } catch (final InterruptedException e) {
                    Log.LOGGER.info("Interrupted in AbstractBroadcastTask.getResult for ID " + this.getID());
                    // Keep trying until we get a result
                    interrupted = true;
                }
            }
        }

        // The interrupt is restored only after the loop, so the retries are not cut short by their
        // own interrupt flag.
        if (interrupted) {
            // Now we're done, restore interrupted state
            Thread.currentThread().interrupt();
        }

        return result;
    }

    @Override
    public final Collection<Instance> getWorkers() {
        // The caller gets a separate list; changing it does not touch the future.
        return new ArrayList<Instance>(fRemoteFuture.getWorkers());
    }

    /**
     * @return Returns the fRemoteFuture.
     */
    @Override
    public final RemoteBroadcastFuture getRemoteFuture() {
        return this.fRemoteFuture;
    }
}
