/*
 * Server lifecycle: setupServer records the registry and endpoint, startServer binds, and
 * stopServer unbinds.
 */
package com.mathworks.matlabserver.common.transport.rmi;

public interface RMIServerManager 
{
    public void setupServer(String registryHost, int registryPort, RMIServerEndpoint rmiServerEndpoint);
    
    public void startServer();
    
    public void stopServer();
}
