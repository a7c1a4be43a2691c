/*
 * Lookups that yield a TaskDispatchService for a host and client ID, optionally with a port; the
 * two-argument form is deprecated.
 */
package com.mathworks.matlabserver.common.rmi;

import com.mathworks.matlabserver.common.service.taskdispatch.TaskDispatchService;

public interface WorkerClientFactory
{
    TaskDispatchService get(String rmiHost, String clientID, int port);

    @Deprecated
    TaskDispatchService get(String rmiHost, String clientID);
}
