/*
 * Each request type carries its own fields and its own dispatch logic. The manager's side only
 * deserializes the message, calls dispatch with itself and serializes the returned response.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

import java.io.Serializable;

/**
 * A request that a client sends to the worker pool manager. The manager's process calls dispatch
 * and sends the response back.
 */
public interface IWorkerPoolRequest extends Serializable {

    IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) throws InterruptedException;
}
