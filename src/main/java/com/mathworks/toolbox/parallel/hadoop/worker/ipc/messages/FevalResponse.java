/*
 * Reply to a FevalRequest that holds a single state. FevalRequest sets SUCCESS when feval returned
 * and INVALID_SESSION_ID when feval threw InvalidIdException.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * Whether the manager took the call: it refuses it for a session that is unknown or has no MVM
 * yet.
 */
public final class FevalResponse implements IWorkerPoolResponse {

    public enum State {
        SUCCESS, INVALID_SESSION_ID
    }

	// --- Properties

    private State fState = null;

    public State getState() {
        return fState;
    }

    public FevalResponse withState(State state) {
        fState = state;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
