/*
 * Message that carries one future id. Its dispatch, run in the manager's process, closes that
 * future and answers with an empty response.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * Cancels a future if it is still running and lets the manager forget it.
 */
public class CloseFutureRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        // If closeFuture throws, dispatch builds no response and the exception leaves dispatch.
        manager.closeFuture(getFutureId());
        return new CloseFutureResponse();
    }

	// --- Properties

    private RemoteFutureId fFutureId = null;

    public RemoteFutureId getFutureId() {
        return fFutureId;
    }

    /**
     * Returns this so a request can be built in one chained expression.
     */
    public CloseFutureRequest withFutureId(RemoteFutureId id) {
        fFutureId = id;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
