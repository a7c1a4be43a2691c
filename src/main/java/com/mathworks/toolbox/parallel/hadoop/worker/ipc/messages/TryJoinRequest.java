/*
 * Message that carries one future id. Its dispatch maps each outcome of the manager's tryJoin onto
 * a TryJoinResponse state, so every expected outcome reaches the sender as data rather than as an
 * exception.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Asks for the result of a future without waiting for it.
 */
public class TryJoinRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) throws InterruptedException {
        try {
            // The state and the result are set together only when tryJoin returns normally, and
            // the result may be null.
            return new TryJoinResponse().withState(TryJoinResponse.State.SUCCESS)
                    .withResult(manager.tryJoin(getFutureId()));
        } catch (TimeoutException e) {
            // tryJoin signals that a future has not finished by throwing TimeoutException, which
            // becomes NOT_DONE.
            return new TryJoinResponse().withState(TryJoinResponse.State.NOT_DONE);
        } catch (ExecutionException e) {
            // The ExecutionException itself is sent back, so the response serializes only if the
            // exception and its cause can be serialized.
            return new TryJoinResponse().withState(TryJoinResponse.State.FAILURE).withException(e);
        } catch (CancellationException e) {
            // CancellationException is unchecked, yet it is still mapped, so a cancelled future
            // answers CANCELLED instead of failing dispatch.
            return new TryJoinResponse().withState(TryJoinResponse.State.CANCELLED);
        } catch (WorkerPoolManagerImpl.InvalidIdException e) {
            // InterruptedException is not caught here; it leaves dispatch, as the signature
            // declares.
            return new TryJoinResponse().withState(TryJoinResponse.State.INVALID_FUTURE_ID);
        }
    }

	// --- Properties

    private RemoteFutureId fFutureId = null;

    public RemoteFutureId getFutureId() {
        return fFutureId;
    }

    public TryJoinRequest withFutureId(RemoteFutureId id) {
        fFutureId = id;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
