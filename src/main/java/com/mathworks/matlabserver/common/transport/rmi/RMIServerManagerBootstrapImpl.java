/*
 * Reads the registry host and port from a bootstrap configuration, then sets up and starts the
 * server during construction, so a built instance already has its remote object bound. setupServer
 * adds a check that the registry answers and fails with IllegalStateException otherwise.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import com.mathworks.matlabserver.common.config.BootstrapConfigUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.Remote;

/**
 * This class takes in a String that points to a bootstrap file along with a Remote object
 * and a lookup name. The Remote object is bound to the lookup name at given host
 * and port for RMI. If no valid registry is found, an IllegalStateException is thrown.
 * The RMI connection can be terminated by calling the stopServer method.
 */
public class RMIServerManagerBootstrapImpl extends RMIServerManagerImpl
{

	public RMIServerManagerBootstrapImpl(String bootstrapUrl, Remote remoteObject, String lookupName) throws IOException
	{
		//Start reading in bootstrap file
        BootstrapConfigUtil config = new BootstrapConfigUtil(bootstrapUrl);
        // InetAddress.getLocalHost may throw UnknownHostException, an IOException, which the
        // constructor passes on to its caller.
        String registryHost = config.loadValue("rmi.host", InetAddress.getLocalHost().getHostName());
        /* Get the port for the RMI */
        int registryPort = Integer.parseInt(config.loadValue("rmi.port", "1099"));
       
        /* Port 0 lets the remote object be exported on an anonymous port */
        RMIServerEndpoint endpoint = new RMIServerEndpoint(0, remoteObject, lookupName);
        
        //Now set it up
        setupServer(registryHost, registryPort, endpoint);
        // Binding happens here, so a bind failure surfaces as an IllegalStateException from the
        // constructor.
        startServer();
	}

	public void setupServer(final String registryHost, final int registryPort, final RMIServerEndpoint rmiServerEndpoint)
	{
		super.setupServer(registryHost, registryPort, rmiServerEndpoint);
        final RMIRegistryManagerExtended rmiRegistryManager = this.getRmiRegistryManager();
        
        // The validity check runs after the parent has assigned the manager, so a subclass can
        // catch this exception and still use getRmiRegistryManager.
        if ( ! rmiRegistryManager.isValidRegistry() )
        {
            throw new IllegalStateException("Unable to find the RMI registry");
        }
	}
}
