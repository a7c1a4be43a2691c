/*
 * Keeps a registry host address and port and answers questions about the RMI registry there:
 * whether the host is local, whether the registry responds and whether a name is bound. It also
 * hands out registry stubs, optionally with a read timeout. RMIServerManagerImpl and its
 * subclasses use it to find or create the registry they bind into. Getting a stub never contacts
 * the registry; only list or lookup does, so reachability is tested by calling list.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A wrapper class around the RMIRegistry class. This class maintains the
 * details about the IP address and port while the RMIRegistry deals in
 * helper registry functions.
 */
public class RMIRegistryManagerExtended implements RMIRegistryManagerInterface
{
    private static final Logger logger = Logger.getLogger(RMIRegistryManagerExtended.class.getName());

    private final InetAddress hostAddress;
    private final int port;

    private RMIRegistryManagerExtended(final InetAddress hostAddress, final int port)
    {
        this.hostAddress = hostAddress;
        this.port = port;
    }

    /**
     * Factory method.
     * Take in a port and always choose localhost address.
     */
    public static RMIRegistryManagerExtended getRMIRegistryManagerForLocalhost(final int port)
    {
        RMIRegistryManagerExtended retVal = null;
        try
        {
            // Host lookup failures are rethrown as IllegalStateException, so callers get an
            // unchecked error rather than a null manager.
            final InetAddress hostAddressLocal = InetAddress.getLocalHost();
            retVal = new RMIRegistryManagerExtended(hostAddressLocal, port);
        }
        catch (final Exception e)
        {
            throw new IllegalStateException(e);
        }
        return retVal;
    }



    /**
     * Factory method. Takes in a String of a host.
     * The host name is converted to a InetAddress.
     */
    public static RMIRegistryManagerExtended getRMIRegistryManagerForHost(final String host, final int port)
    {
        RMIRegistryManagerExtended retVal = null;
        /* If string is null, just default to local host */
        try
        {
            // A null host resolves to the loopback address here; an unknown name throws and is
            // wrapped below.
            final InetAddress hostAddressLocal = InetAddress.getByName(host);
            retVal = new RMIRegistryManagerExtended(hostAddressLocal, port);
        }
        catch (final Exception e)
        {
            /* For example an UnknownHostException */
            throw new IllegalStateException(e);
        }
        return retVal;
    }

    public boolean isLocalHost()
    {
        // Matches either the machine's own address or the name localhost. An address built from
        // the name localhost keeps that name, so getRMIRegistryManagerForHost("localhost", p)
        // counts as local even though its loopback address differs from getLocalHost.
        try
        {
            /* Return true if we see the localhost. In addition, *
             * the host could be localhost */
            return (this.hostAddress.equals(InetAddress.getLocalHost()) ||
                    this.hostAddress.getHostName().equals("localhost"));
        }
        catch (final Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean isValidRegistry()
    {
        boolean isValid = true;

        try
        {
            final Registry registry = this.getRMIRegistryHelper();

            // This list call is the first real network contact. RemoteException is an IOException,
            // so an unreachable registry gives false, while other failures become
            // IllegalStateException.
            final String[] listResult = registry.list();
            for(final String str :  listResult)
            {
                logger.fine("Registry entry " + str);
            }
        }
        catch (final IOException e)
        {
            isValid = false;
        }
        catch (final Exception e)
        {
            /* Any other failure is unexpected */
            throw new IllegalStateException(e);
        }

        return isValid;
    }

    /**
     * This method calls the registry lookup method. A return value of false
     * indicates the name could not be looked up.
     */
    public boolean isValidLookup(final String lookupName)
    {
        boolean isValid = true;
        try
        {
            final Registry registry = this.getRMIRegistryHelper();
            // Any failure, including NotBoundException for an unbound name or RemoteException for
            // an unreachable registry, makes the result false.
            registry.lookup(lookupName);
        }
        catch (final Exception e)
        {
            /* Catch a RemoteException or a NotBoundException */
            isValid = false;
        }
        return isValid;
    }

    public Registry getRMIRegistry()
    {
        return getRMIRegistryHelper();
    }

    public Registry getRMIRegistry(final int socketTimeoutMins)
    {
        return getRMIRegistryHelper(socketTimeoutMins);
    }

    public String getCanonicalHostName()
    {
        return this.hostAddress.getCanonicalHostName();
    }

    public int getPort()
    {
        return this.port;
    }

    /**
     * Create or get an inprocess registry. The RMI host must be local for this function
     * to work.
     */
    public Registry createOrGetInProcessRMIRegistry()
    {
        // Only a registry in this JVM can be created, so a non-local host is rejected before any
        // probe.
        if (this.isLocalHost())
        {
            final Registry candidateRegistry = getRMIRegistryHelper();

            Registry retval;
            /* There could already be a registry at this port. If there is, use it */
            if(isValidRegistryHelper(candidateRegistry))
            {
                logger.info("Found existing registry");
                retval = candidateRegistry;
            }
            else
            {
                logger.info("Creating new in process registry.");
                retval = createInProcessRMIRegistry();
            }
            return retval;
        }
        else
        {
            throw new IllegalStateException("Attempting to create an inprocess registry with a non localhost");
        }
    }

    /**
     * Set up the registry. This only works for a localhost.
     */
    private Registry createInProcessRMIRegistry()
    {
        Registry retval = null;
        try
        {
            logger.info("Creating in process RMI registry.");
            // Exports a new registry in this JVM on the port; on failure, such as the port already
            // being taken, the error is logged and null is returned.
            retval = LocateRegistry.createRegistry(this.port);
        }
        catch (final RemoteException e)
        {
            logger.log(Level.SEVERE, "Error", e);
        }
        return retval;
    }

    /**
     * Private helper function to get a registry.
     * Returns null on errors.
     */
    private Registry getRMIRegistryHelper()
    {
        Registry registry = null;

        try
        {
            // Uses the canonical host name, which may need a reverse name lookup. The returned
            // stub is not checked for reachability, and null is returned only if stub creation
            // throws.
            registry = LocateRegistry.getRegistry(this.hostAddress.getCanonicalHostName(), this.port);
        }
        catch (final RemoteException e)
        {
            logger.log(Level.SEVERE, "Error", e);
        }

        return registry;
    }

    private Registry getRMIRegistryHelper(final int socketTimeoutMins)
    {
        Registry registry = null;

        try
        {
            registry = LocateRegistry.getRegistry(this.hostAddress.getCanonicalHostName(),this.port,
                                                new RMIClientSocketFactory()
            {
                public Socket createSocket(final String host,
                                           final int port) throws IOException

                {
                    // Every socket the stub opens gets a read timeout of socketTimeoutMins
                    // converted to milliseconds; for example, 5 minutes gives 300000. The int cast
                    // keeps values correct only up to 35791 minutes.
                    Socket socket = new Socket(host, port);

                    /* 0 would mean never timeout if not set */
                    socket.setSoTimeout((int)TimeUnit.MINUTES.toMillis(socketTimeoutMins));
                    return socket;
                }
            });
        }
        catch (final RemoteException e)
        {
            logger.log(Level.SEVERE, "Error", e);
        }

        return registry;
    }
    /**
     * This method calls the registry list method. A return value of false
     * indicates the registry is not working.
     */
    private boolean isValidRegistryHelper(final Registry registryIn)
    {
        boolean isValid = true;

        try
        {
            // Runs the same probe as isValidRegistry, but against a stub the caller already holds.
            final String[] listResult = registryIn.list();
            for(final String str :  listResult)
            {
                logger.fine("Registry entry " + str);
            }
        }
        catch (final IOException e)
        {
            isValid = false;
        }
        catch (final Exception e)
        {
            /* Any other failure is unexpected */
            throw new IllegalStateException(e);
        }

        return isValid;
    }
}
