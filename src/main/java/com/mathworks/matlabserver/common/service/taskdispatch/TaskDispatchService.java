/*
 * Remote interface for one worker: callers check liveness, send a batch of messages and get a
 * batch back, ask the worker to exit, or read its ID. Every method declares RemoteException, so
 * any call may fail in transit; CachingWorkerProxy implements it by delegation and caches the ID.
 */
package com.mathworks.matlabserver.common.service.taskdispatch;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TaskDispatchService extends Remote
{
    /**
     * Determine whether an existing object is alive or not.
     */
    public boolean isAlive() throws RemoteException;

    /**
     * Method to send a container of messages to the worker. The container can contain multiple messages with their own commands and
     * parameters.
     * 
     * @param messageContainer - container encapsulating a map of commands and the data required to run those
     * @return - container encapsulating a map of commands and resulting data
     * @throws RemoteException
     */
    public MessageContainerDO sendMessages(MessageContainerDO messageContainer) throws RemoteException;

    /**
     * Exit request to workers. Gracefully shuts worker down.
     * 
     * @throws RemoteException
     */
    public void exit() throws RemoteException;

    /**
     * Get unique worker ID.
     * 
     * @throws RemoteException
     */
    public String getWorkerId() throws RemoteException;
}
