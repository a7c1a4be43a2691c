/*
 * Client-side Future for a function call running in the worker pool manager process. All state
 * lives in fOutcome. poll asks the manager until a final answer arrives, caches it and closes the
 * remote future. get repeats poll with a fixed sleep, and cancel records CANCELLED locally after
 * closing the remote future. A failed request is recorded as INVALID_FUTURE_ID, which get reports
 * as lost communication.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinResponse;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * A future held by the worker pool manager, followed by polling it with tryJoin. Once its outcome
 * is known the future is closed on the manager and the outcome is kept here.
 */
class RemoteFuture implements Future<Object> {

    /** Time between two polls of a future that is not done. */
    private static final long POLL_INTERVAL_IN_MILLISECONDS = 100L;

    private final RemoteFutureId fFutureId;
    private final WorkerPoolManagerClient fWorkerPoolManagerClient;

    /** The final answer of the manager, or null while the future runs. Guarded by this. */
    private TryJoinResponse fOutcome = null;

    RemoteFuture(final RemoteFutureId futureId, final WorkerPoolManagerClient client) {
        fFutureId = futureId;
        fWorkerPoolManagerClient = client;
    }

    @Override
    public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
        // A future already answered, failed or cancelled can't be cancelled.
        if (fOutcome != null) {
            return false;
        }
        // mayInterruptIfRunning is not used; closing the remote future is the only message sent.
        close();
        fOutcome = new TryJoinResponse().withState(TryJoinResponse.State.CANCELLED);
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return fOutcome != null && fOutcome.getState() == TryJoinResponse.State.CANCELLED;
    }

    @Override
    public boolean isDone() {
        // While the outcome is unknown, each call sends one tryJoin request.
        return poll() != null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        try {
            // A wait of about Long.MAX_VALUE / 2 milliseconds is effectively endless, so a timeout
            // here is unexpected and becomes IllegalStateException.
            return get(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws RemoteMvm.CommunicationLostException if the manager does not answer or does not
     *         know the future
     */
    @Override
    public Object get(final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The cap keeps now plus the timeout from overflowing into a negative deadline;
        // Long.MAX_VALUE ms becomes about 4.6e18 ms.
        final long deadline = System.currentTimeMillis() + Math.min(unit.toMillis(timeout), Long.MAX_VALUE / 2);
        TryJoinResponse outcome;
        // Polls before checking the clock, so a finished future returns at once and a zero timeout
        // still polls once.
        while ((outcome = poll()) == null) {
            if (System.currentTimeMillis() >= deadline) {
                throw new TimeoutException();
            }
            // The lock is held only inside poll, so other callers can cancel during this sleep; an
            // interrupt ends the wait with InterruptedException.
            Thread.sleep(POLL_INTERVAL_IN_MILLISECONDS);
        }
        switch (outcome.getState()) {
            case SUCCESS:
                return outcome.getResult();
            case FAILURE:
                throw outcome.getException();
            case CANCELLED:
                throw new CancellationException();
            default:
                // INVALID_FUTURE_ID, or any other state, means the manager no longer knows this
                // future or could not be reached.
                throw new RemoteMvm.CommunicationLostException();
        }
    }

    /**
     * @return the outcome, or null if the future still runs
     */
    private synchronized TryJoinResponse poll() {
        // Cached answer: after the first final response no more requests are sent.
        if (fOutcome != null) {
            return fOutcome;
        }
        final TryJoinResponse response;
        try {
            response = fWorkerPoolManagerClient.tryJoin(new TryJoinRequest().withFutureId(fFutureId));
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE, "RemoteFuture: Exception thrown during tryJoin with WorkerPoolManager.", e);
            // A failed request is final: it is cached like an unknown future id, so later calls
            // don't retry.
            fOutcome = new TryJoinResponse().withState(TryJoinResponse.State.INVALID_FUTURE_ID);
            return fOutcome;
        }
        if (response.getState() == TryJoinResponse.State.NOT_DONE) {
            return null;
        }
        fOutcome = response;
        // An unknown id has nothing on the manager to close.
        if (response.getState() != TryJoinResponse.State.INVALID_FUTURE_ID) {
            close();
        }
        return fOutcome;
    }

    private void close() {
        // Close failures are only logged, since the local outcome is already decided.
        try {
            fWorkerPoolManagerClient.closeFuture(new CloseFutureRequest().withFutureId(fFutureId));
        } catch (IOException e) {
            Log.LOGGER.log(Level.WARNING, "RemoteFuture: Exception thrown during closeFuture with WorkerPoolManager.", e);
        }
    }
}
