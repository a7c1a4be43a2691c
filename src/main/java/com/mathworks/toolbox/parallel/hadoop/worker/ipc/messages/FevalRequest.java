/*
 * Message that names a session, a future id chosen by the sender, a function name and its
 * arguments. Its dispatch hands all four to the manager's feval and reports only whether the
 * manager took the call. The function's result is read later through the same future id, with a
 * TryJoinRequest.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * Calls a function in the session's MVM; the call's result is followed through the future id.
 */
public class FevalRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        try {
            manager.feval(getMvmSessionId(), getFutureId(), getFunction(), getArguments());
            // SUCCESS means only that feval returned without throwing. Whether the function has
            // finished is read through the future id.
            return new FevalResponse().withState(FevalResponse.State.SUCCESS);
        } catch (WorkerPoolManagerImpl.InvalidIdException e) {
            // An unknown session id becomes a state in the response rather than an exception, so
            // the sender gets an answer in this case. Any other exception from feval leaves
            // dispatch.
            return new FevalResponse().withState(FevalResponse.State.INVALID_SESSION_ID);
        }
    }

	// --- Properties

	private RemoteMvmSessionId fMvmSessionId = null;

	public RemoteMvmSessionId getMvmSessionId() {
		return fMvmSessionId;
	}

	public FevalRequest withMvmSessionId(RemoteMvmSessionId id) {
		fMvmSessionId = id;
		return this;
	}

    private RemoteFutureId fFutureId = null;

    public RemoteFutureId getFutureId() {
        return fFutureId;
    }

    /**
     * The sender supplies this id rather than receiving one from the manager, so it already knows
     * which id to use in later TryJoinRequest and CloseFutureRequest messages.
     */
    public FevalRequest withFutureId(RemoteFutureId id) {
        fFutureId = id;
        return this;
    }

    private String fFunction = null;

    public String getFunction() {
        return fFunction;
    }

    public FevalRequest withFunction(String function) {
        fFunction = function;
        return this;
    }

    /**
     * They travel serialized, so each is null or Serializable.
     */
    private Object[] fArguments = null;

    public Object[] getArguments() {
        return fArguments;
    }

    public FevalRequest withArguments(Object[] arguments) {
        // The array is stored as given, not copied, so changes made to it before serialization
        // show up in the request.
        fArguments = arguments;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
