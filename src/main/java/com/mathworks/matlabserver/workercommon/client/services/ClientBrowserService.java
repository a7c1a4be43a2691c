/*
 * Client service that asks for a URI to be opened in a browser.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientBrowserService extends ClientService {
    String SERVICE_ID = "ClientBrowserService";
    void openWithBrowser(String uri);
}
