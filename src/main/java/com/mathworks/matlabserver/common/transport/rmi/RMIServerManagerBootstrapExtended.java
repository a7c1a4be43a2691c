/*
 * Adds registry creation to the bootstrap manager: when the parent's setupServer reports no usable
 * registry, a local registry is created in this JVM and checked again. Because the parent
 * constructor calls setupServer, this override already runs during construction, before
 * startServer binds the object.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import java.io.IOException;
import java.rmi.Remote;
import java.util.logging.Logger;

/**
 * This class takes in a String that points to a bootstrap file along with a Remote object
 * and a lookup name. The Remote object is bound to the lookup name at given host
 * and port for RMI. If the port does not have a registry, one is automatically set up.
 * The RMI connection can be terminated by calling the stopServer method.
 */
public class RMIServerManagerBootstrapExtended extends RMIServerManagerBootstrapImpl
{
    private static final Logger logger = Logger.getLogger(RMIServerManagerBootstrapExtended.class.getName());

    public RMIServerManagerBootstrapExtended(final String bootstrapUrl, final Remote remoteObject, final String lookupName)
            throws IOException
    {
        super(bootstrapUrl, remoteObject, lookupName);
    }

    /**
     * Set up an RMI server with the given registry information and remote object and lookup name, which
     * are in the endpoint object.
     */
    @Override
    public void setupServer(final String registryHost, final int registryPort, final RMIServerEndpoint rmiServerEndpoint)
    {
        try
        {
            super.setupServer(registryHost, registryPort, rmiServerEndpoint);
        }
        catch(final IllegalStateException e)
        {
            logger.info("Unable to find existing RMI registry at: " + registryHost + ":" + registryPort + ", creating one.");
            // Relies on the parent having assigned the registry manager before its registry check
            // threw.
            if (this.getRmiRegistryManager().isLocalHost())
            {
                this.getRmiRegistryManager().createOrGetInProcessRMIRegistry();
            }
            else
            {
                // Resets the stack trace to this point before rethrowing, since a remote registry
                // cannot be created from here.
                e.fillInStackTrace();
                throw e;
            }
            
            // Confirms that the new or found registry now answers list calls; otherwise setup
            // fails outright.
            if ( ! this.getRmiRegistryManager().isValidRegistry() )
            {
                throw new IllegalStateException("Unable to create a new in process RMI registry.");
            }
        }
    }
}
