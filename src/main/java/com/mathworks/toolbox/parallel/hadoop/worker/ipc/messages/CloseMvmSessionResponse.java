package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * Holds no fields; CloseMvmSessionRequest.dispatch returns it once the session is closed.
 */
public final class CloseMvmSessionResponse implements IWorkerPoolResponse {

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
