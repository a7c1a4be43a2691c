/*
 * Empty reply sent back once a session-open request has been dispatched.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

public final class OpenMvmSessionResponse implements IWorkerPoolResponse {
    
    // --- Serialization
    
	private static final long serialVersionUID = 1L;
}
