/*
 * Request with no fields. Its dispatch calls the manager's ping and answers with an empty
 * PingResponse.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * Asks whether the manager answers; it counts as activity.
 */
public final class PingRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        manager.ping();
        return new PingResponse();
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
