package com.mathworks.matlabserver.workercommon.worker.init;

import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;

/**
 * Sets up the worker that runs in this MATLAB: its desktop services are registered in the
 * service registry, where the client services look them up.
 */
public class WorkerInitializer {
    public WorkerInitializer(DesktopServicesFacadeImpl facade) {
        ServiceRegistryFactory.getServiceRegistry().registerService(DesktopServicesFacade.class, facade);
    }
}
