package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The AbstractPlainTask uses an RemotePlainFuture held by the Interactive infrastructure to
 * gather the result to be used by the scheduler or user.
 *
 * 
 */
public abstract class AbstractPlainTask extends AbstractTask implements PlainTask {

    private final RemotePlainFuture fRemoteFuture;

    /**
     * Starts false; this class only hands the flag out and never sets it.
     */
    private final AtomicBoolean fReadFlag = new AtomicBoolean(false);

    /**
     * Subclasses should implement a corresponding constructor and pass in the future for the
     * corresponding remote request
     * 
     * @param taskID
     * @param future
     */
    protected AbstractPlainTask(final long taskID,
                                final RemotePlainFuture future) {
        super(taskID);
        fRemoteFuture = future;
    }

    @Override
    public final RemotePlainFuture getRemoteFuture() {
        return fRemoteFuture;
    }

    @Override
    public final String getDiary() {
        return fRemoteFuture.getDiary();
    }

    @Override
    public final EvaluationResult getResult() {
        EvaluationResult result = null;

        boolean interrupted = false;

        // Only a FINISHED task is read; otherwise null is returned without waiting.
        if (getState() == State.FINISHED) {
            // Retried on interrupt so a result is still obtained; the interrupt is remembered and
            // restored afterwards.
            for (;;) {
                try {
                    result = fRemoteFuture.get();
                    break;
                } catch (final CancellationException e) {
                    // Task was cancelled
                    result = new DefaultTaskEvaluationResult(-1, this.getID(), null, e);
                    break;
                } catch (final ExecutionException e) {
                    // Failures are returned as a result with sequence -1 carrying the exception,
                    // never thrown.
                    result = new DefaultTaskEvaluationResult(-1, this.getID(), null, e);
                    break;
                } catch (final InterruptedException e) {
                    Log.LOGGER.info("Interrupted in AbstractPlainTask.getResult for ID " + this.getID());
                    // Keep trying until we get a result
                    interrupted = true;
                }
            }
        }

        // Restored after the loop, not inside it, so the retry of get() is not interrupted again.
        if (interrupted) {
            // Now we're done, restore interrupted state
            Thread.currentThread().interrupt();
        }

        return result;
    }

    @Override
    public final Instance getWorker() {
        return fRemoteFuture.getWorker();
    }

    @Override
    public final AtomicBoolean getReadFlag() {
        return fReadFlag;
    }
}
