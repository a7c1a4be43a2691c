/*
 * Client service that asks for the command window to be cleared.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientCommandWindowService extends ClientService {
    String SERVICE_ID = "ClientCommandWindowService";
    void clearCommandWindow();
}
