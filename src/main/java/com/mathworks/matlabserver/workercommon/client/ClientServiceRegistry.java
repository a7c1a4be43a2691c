/*
 * Contract for storing and looking up client-side service objects by string id.
 */
package com.mathworks.matlabserver.workercommon.client;

public interface ClientServiceRegistry {
    void registerService(String serviceId, Object service);
    Object getService(String serviceId);
    boolean hasService(String serviceId);
    Iterable getAllServices();
}
