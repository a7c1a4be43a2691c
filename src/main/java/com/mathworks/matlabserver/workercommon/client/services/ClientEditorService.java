/*
 * Client service that creates or opens a file in the editor.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientEditorService extends ClientService {
    String SERVICE_ID = "ClientEditorService";
    void createOrOpenFile(String name);
}
