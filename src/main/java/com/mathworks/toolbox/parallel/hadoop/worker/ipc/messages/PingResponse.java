package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * Holds no fields; its arrival is the answer.
 */
public final class PingResponse implements IWorkerPoolResponse {

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
