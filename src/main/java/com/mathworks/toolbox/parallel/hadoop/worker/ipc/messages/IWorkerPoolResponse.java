package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import java.io.Serializable;

/**
 * The worker pool manager's answer to an {@link IWorkerPoolRequest}.
 */
public interface IWorkerPoolResponse extends Serializable {
}
