/*
 * Message that carries a session id and a reusable flag. Its dispatch passes both to the manager's
 * closeMvmSession and answers with an empty response.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * Ends an MVM session; with the reusable flag its MVM goes back to the manager's pool.
 */
public class CloseMvmSessionRequest implements IWorkerPoolRequest {

	// --- IWorkerPoolRequest

    @Override
	public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        manager.closeMvmSession(getMvmSessionId(), getReusableFlag());
        return new CloseMvmSessionResponse();
    }

	// --- Properties

	private RemoteMvmSessionId fMvmSessionId = null;

	public RemoteMvmSessionId getMvmSessionId() {
		return fMvmSessionId;
	}

	/**
	 * The setters return this so all fields can be filled in one chained expression before
	 * sending.
	 */
	public CloseMvmSessionRequest withMvmSessionId(RemoteMvmSessionId id) {
		fMvmSessionId = id;
		return this;
	}

    /**
     * False unless set. The flag travels with the request and reaches closeMvmSession unchanged.
     */
    private boolean fReusableFlag = false;

    public boolean getReusableFlag() {
        return fReusableFlag;
    }

    public CloseMvmSessionRequest withReusableFlag(boolean reusable) {
        fReusableFlag = reusable;
        return this;
    }

    // --- Serialization

	private static final long serialVersionUID = 1L;
}
