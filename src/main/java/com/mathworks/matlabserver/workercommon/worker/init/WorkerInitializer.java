/*
 * Registers the given desktop-services facade under the DesktopServicesFacade interface as a side
 * effect of construction, and keeps it so it can be retrieved later.
 */
package com.mathworks.matlabserver.workercommon.worker.init;

import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;

/**
 * Sets up the worker that runs in this MATLAB: its desktop services are registered in the
 * service registry, where the client services look them up.
 */
public class WorkerInitializer {
    private final DesktopServicesFacadeImpl facade;

    public WorkerInitializer(DesktopServicesFacadeImpl facade) {
        this.facade = facade;
        // Registration happens in the constructor, so merely creating an initializer makes the
        // facade visible to registry lookups.
        ServiceRegistryFactory.getServiceRegistry().registerService(DesktopServicesFacade.class, facade);
    }

    /** The worker's desktop services, which answer the compute requests sent to this worker. */
    public DesktopServicesFacadeImpl getFacade() {
        return facade;
    }
}
