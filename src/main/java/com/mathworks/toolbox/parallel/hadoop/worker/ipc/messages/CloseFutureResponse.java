package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * Holds no fields; CloseFutureRequest.dispatch returns it once the future is closed.
 */
public final class CloseFutureResponse implements IWorkerPoolResponse {

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
