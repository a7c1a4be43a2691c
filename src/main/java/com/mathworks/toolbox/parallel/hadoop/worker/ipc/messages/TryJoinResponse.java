/*
 * Reply to a TryJoinRequest in which the state tells which other field is filled. Only SUCCESS
 * sets the result and only FAILURE sets the exception; for every other state both stay null.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import java.util.concurrent.ExecutionException;

/**
 * The state of a future: its result once it succeeded, or the exception it failed with.
 */
public final class TryJoinResponse implements IWorkerPoolResponse {

    public enum State {
        SUCCESS, NOT_DONE, FAILURE, CANCELLED, INVALID_FUTURE_ID
    }

	// --- Properties

    private State fState = null;

    public State getState() {
        return fState;
    }

    public TryJoinResponse withState(State state) {
        fState = state;
        return this;
    }

    /**
     * The function's result; it travels serialized, so it is null or Serializable.
     */
    private Object fResult = null;

    /**
     * Null both when the function returned null and when the state is not SUCCESS, so read the
     * state first.
     */
    public Object getResult() {
        return fResult;
    }

    public TryJoinResponse withResult(Object result) {
        fResult = result;
        return this;
    }

    /**
     * Set only for FAILURE, as tryJoin threw it; its cause is whatever the future failed with.
     */
    private ExecutionException fException = null;

    public ExecutionException getException() {
        return fException;
    }

    public TryJoinResponse withException(ExecutionException exception) {
        fException = exception;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
