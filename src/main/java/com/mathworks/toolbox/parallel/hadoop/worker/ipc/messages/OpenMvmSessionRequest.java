/*
 * Carries the ids needed to open a session on the worker pool manager. When dispatched, it calls
 * the manager's open-session method with both ids and replies with an empty response. Callers fill
 * the ids through the setters or the chaining with-methods before dispatch.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

public class OpenMvmSessionRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        // Both ids are read only at dispatch time and default to null, so an id never set is
        // passed to the manager as null.
        manager.openMvmSession(getMvmSessionId(), getInitializationFutureId());
        return new OpenMvmSessionResponse();
    }
	
	// --- Properties
	
	private RemoteMvmSessionId fMvmSessionId = null;
	
	public RemoteMvmSessionId getMvmSessionId() {
		return fMvmSessionId;
	}
	
	public void setMvmSessionId(RemoteMvmSessionId fMvmSessionId) {
		this.fMvmSessionId = fMvmSessionId;
	}
	
	/**
	 * Returns this instance so the two with-calls can be chained.
	 */
	public OpenMvmSessionRequest withMvmSessionId(RemoteMvmSessionId id) {
		setMvmSessionId(id);
		return this;
	}

    private RemoteFutureId fInitializationFutureId = null;

    public RemoteFutureId getInitializationFutureId() {
        return fInitializationFutureId;
    }

    public void setInitializationFutureId(RemoteFutureId fInitializationFutureId) {
        this.fInitializationFutureId = fInitializationFutureId;
    }

    public OpenMvmSessionRequest withInitializationFutureId(RemoteFutureId id) {
        setInitializationFutureId(id);
        return this;
    }
    // --- Serialization
    
	private static final long serialVersionUID = 1L;
}
