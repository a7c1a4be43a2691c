/*
 * Remote RMI contract with a single add call that takes a task dispatch service and a client info
 * response. Every call can throw RemoteException, and RMI_KEY holds a fixed string key.
 */
package com.mathworks.matlabserver.common.rmi;

import com.mathworks.matlabserver.common.service.taskdispatch.TaskDispatchService;
import com.mathworks.matlabserver.internalservices.lifecycle.ClientInfoResponseMessageDO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MachineResourceManagerAddWorkerRemote extends Remote
{
    public static final String RMI_KEY = "MachineResourceManagerAddWorkerRemote";

    void add(TaskDispatchService taskDispatchSvc, ClientInfoResponseMessageDO aClientInfoResponse) throws RemoteException;
}
