/*
 * Gives typed access to four client services. Every getter fetches the registry from
 * ClientServiceRegistryFactory anew and casts what it holds, so nothing is cached and a replaced
 * service is seen on the next call.
 */
package com.mathworks.matlabserver.workercommon.client.impl;

import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFacade;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowService;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

/**
 * Looks each service up in the shared client service registry under its service id.
 */
public class ClientServiceRegistryFacadeImpl implements ClientServiceRegistryFacade {
    @Override
    public ClientBrowserService getBrowserService() {
        return (ClientBrowserService) get(ClientBrowserService.SERVICE_ID);
    }

    @Override
    public UserManager getUserManager() {
        return (UserManager) get(UserManager.SERVICE_ID);
    }

    @Override
    public ClientEditorService getEditorService() {
        return (ClientEditorService) get(ClientEditorService.SERVICE_ID);
    }

    @Override
    public ClientCommandWindowService getCommandWindowService() {
        return (ClientCommandWindowService) get(ClientCommandWindowService.SERVICE_ID);
    }

    /**
     * Returns null when nothing is registered under the id, and the getters pass that null
     * through. If an object of another type is registered under the id, the getter's cast throws
     * ClassCastException.
     */
    private static Object get(String serviceId) {
        return ClientServiceRegistryFactory.getClientServiceRegistry().getService(serviceId);
    }
}
