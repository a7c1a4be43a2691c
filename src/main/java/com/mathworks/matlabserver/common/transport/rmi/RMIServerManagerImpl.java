/*
 * Holds a registry manager and an endpoint, both set by setupServer, and uses them to export the
 * remote object and bind it by name. startServer tries up to ten consecutive export ports starting
 * at the endpoint's port and rebinds the name in the registry once export succeeds. stopServer
 * unbinds the name and unexports the object. setupServer must run before startServer or
 * stopServer, because both read the fields it assigns.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * A helper class to manage the state and RMI connection for servers. The general
 * method of creating connection will go through setting up the details about
 * the host, port and actual Remote object
 */
public class RMIServerManagerImpl implements RMIServerManager
{
    private static final Logger logger = Logger.getLogger(RMIServerManagerImpl.class.getName());

    /**
     * Assigned only by setupServer; null until then.
     */
    private RMIRegistryManagerExtended rmiRegistryManager;
    private RMIServerEndpoint rmiServerEndpoint;

    /**
     * setupServer must be called before startServer when using this constructor.
     */
    public RMIServerManagerImpl()
    {

    }

    /**
     * This constructor will set up the server on localhost.
     */
    public RMIServerManagerImpl(final int registryPort,
                                final RMIServerEndpoint rmiServerEndpoint)
    {
        setupServer("localhost", registryPort, rmiServerEndpoint);
    }

    public RMIServerManagerImpl(final String registryHostName,
                                final int registryPort,
                                final RMIServerEndpoint rmiServerEndpoint)
    {
        setupServer(registryHostName, registryPort, rmiServerEndpoint);
    }

    /**
     * Set up the server.
     */
    public void setupServer(final String registryHost, final int registryPort, final RMIServerEndpoint rmiServerEndpoint)
    {
        // Only records state; nothing is exported or bound until startServer. A host that cannot
        // be resolved throws IllegalStateException from the manager factory.
        this.rmiServerEndpoint = rmiServerEndpoint;
        this.rmiServerEndpoint = rmiServerEndpoint;

        /* Get the address for the RMI registry */
        this.rmiRegistryManager = RMIRegistryManagerExtended.getRMIRegistryManagerForHost(registryHost, registryPort);
    }


    /**
     * Start up the server at the given registry and port.
     * During this process, we send it to a port that is not taken.
     */
    public void startServer()
    {
        this.rmiRegistryManager.getRMIRegistry();
        // The stub is not checked here; a dead registry shows up as a rebind failure that counts
        // against the port attempts.
        final Registry registry = this.rmiRegistryManager.getRMIRegistry();

        // For example, a start port of 5000 allows attempts on ports 5000 through 5009, while a
        // start port of 0 asks for an anonymous port on the first try.
        boolean succeeded = false;

        /* Loop through available ports until up to 10 conflicts, then fail */
        int port = this.rmiServerEndpoint.getRemoteObjPort();

        /* maximum number of tries will be MAX_PORT_CONFLICTS */
        while (port < this.rmiServerEndpoint.getRemoteObjPort() + MAX_PORT_CONFLICTS && !succeeded)
        {
            try
            {
                /*
                 * Fails with a java.rmi.server.ExportException when the port is already in use.
                 */
                UnicastRemoteObject.exportObject(this.rmiServerEndpoint.getRemoteObj(), port);

                // rebind replaces any existing binding under the same name, so a restarted server
                // takes over its old name.
                registry.rebind(this.rmiServerEndpoint.getLookupName(), this.rmiServerEndpoint.getRemoteObj());
                succeeded = true;
                logger.log(Level.INFO, "Bound " + this.rmiServerEndpoint.getLookupName() + " to port " + port + " in an RMI registry on port " +
                                       this.rmiRegistryManager.getPort());
                                                
            }
            catch (Exception e)
            {
                /* Export or rebind failed; try the next port */
                if (e instanceof java.lang.ClassCastException)
                {
                    /* Need to see this message if it occurs */
                    logger.log(Level.SEVERE, " >>> Failed to reserve port: received a class cast exception: " + e);
                }
                else
                {
                    logger.log(Level.INFO, " >>> Failed to reserve port: " + port);
                }
                // Any failure, not only a port conflict, moves to the next port and uses up one
                // attempt.
                port++;
            }
        }

        if (succeeded)
        {
            logger.log(Level.INFO, " >>> Made a new server");
        }
        else
        {
            logger.log(Level.SEVERE, " >>> FAILED to create a new server, max port conflicts reached.");
            throw new IllegalStateException("Failed to bind " + this.rmiServerEndpoint.getLookupName() + " in the RMI registry");
        }
        
        // Checked after binding only to log a warning; the server is already bound at this point.
        if ( ! this.rmiRegistryManager.isValidRegistry() )
        {
            logger.warning("RMI registry may not be valid on host " + this.rmiRegistryManager.getCanonicalHostName()
                    + " at port " + this.rmiRegistryManager.getPort());
        }
    }

    /**
     * Stops the RMI server.
     */
    public void stopServer()
    {
        final Registry registry = this.rmiRegistryManager.getRMIRegistry();
        try
        {
            // Unbind failures are logged and skipped so that the object is still unexported below.
            registry.unbind(this.rmiServerEndpoint.getLookupName());
        }
        catch(final Exception e)
        {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        try
        {
            // A forced unexport succeeds even while calls are in progress, so pending remote calls
            // may be cut off.
            UnicastRemoteObject.unexportObject(this.rmiServerEndpoint.getRemoteObj(), true);
        }
        catch(final Exception e)
        {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Lets subclasses reach the manager set by setupServer, for example to create a local
     * registry.
     */
    protected RMIRegistryManagerExtended getRmiRegistryManager()
    {
        return this.rmiRegistryManager;
    }

    /**
     * Caps export attempts per startServer call; the loop covers the start port and the next nine.
     */
    private static final int MAX_PORT_CONFLICTS = 10;
}
