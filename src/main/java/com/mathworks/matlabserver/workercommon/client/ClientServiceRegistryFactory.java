/*
 * Holds process-wide, lazily created instances of the service registry and its facade. Each getter
 * creates the default implementation on first use and returns the same object afterwards. The
 * setters let a caller install a replacement, and setting null makes the next getter build a fresh
 * default. All four methods synchronize on the class, so concurrent first calls create only one
 * instance.
 */
package com.mathworks.matlabserver.workercommon.client;

import com.mathworks.matlabserver.workercommon.client.impl.ClientServiceRegistryFacadeImpl;
import com.mathworks.matlabserver.workercommon.client.impl.ClientServiceRegistryImpl;

public class ClientServiceRegistryFactory {
    private static ClientServiceRegistry clientServiceRegistry;
    private static ClientServiceRegistryFacade clientServiceRegistryFacade;

    public static synchronized ClientServiceRegistry getClientServiceRegistry() {
        if (clientServiceRegistry == null) {
            clientServiceRegistry = new ClientServiceRegistryImpl();
        }
        return clientServiceRegistry;
    }

    public static synchronized void setClientServiceRegistry(ClientServiceRegistry clientServiceRegistry) {
        ClientServiceRegistryFactory.clientServiceRegistry = clientServiceRegistry;
    }

    public static synchronized ClientServiceRegistryFacade getClientServiceRegistryFacade() {
        if (clientServiceRegistryFacade == null) {
            clientServiceRegistryFacade = new ClientServiceRegistryFacadeImpl();
        }
        return clientServiceRegistryFacade;
    }

    public static synchronized void setClientServiceRegistryFacade(ClientServiceRegistryFacade clientServiceRegistryFacade) {
        ClientServiceRegistryFactory.clientServiceRegistryFacade = clientServiceRegistryFacade;
    }
}
