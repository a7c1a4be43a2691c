/*
 * Stores client services in a concurrent map keyed by service id, so registration and lookup may
 * happen on different threads without further locking.
 */
package com.mathworks.matlabserver.workercommon.client.impl;

import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client services by id. Registering under an id that is taken replaces the service.
 */
public class ClientServiceRegistryImpl implements ClientServiceRegistry {
    /**
     * ConcurrentHashMap takes no null keys or values, so registering a null id or service throws
     * NullPointerException.
     */
    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    @Override
    public void registerService(String serviceId, Object service) {
        services.put(serviceId, service);
    }

    @Override
    public Object getService(String serviceId) {
        return services.get(serviceId);
    }

    @Override
    public boolean hasService(String serviceId) {
        return services.containsKey(serviceId);
    }

    @Override
    public Iterable getAllServices() {
        // Returns a live view of the map, so services registered later appear in it.
        return services.values();
    }
}
