package com.mathworks.matlabserver.common.rmi;

import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class RMIRegistryManager
{
    private final static Logger logger = Logger.getLogger(RMIRegistryManager.class.getName());
    /**
     * Every constructed instance is added here and never removed, so shutdown reaches each one.
     */
    private final static Collection<RMIRegistryManager> coll = new ArrayList<RMIRegistryManager>();
    protected int port;
    protected String host;
    protected Registry registry;
    protected Process registryProcess;
    private static final int MAX_RETRIES = 10;
    protected int procStartSleepTime = 2000;


    /**
     * Constructor
     */
    public RMIRegistryManager()
    {
        // Leaves host null and port 0; set both before calling getOrCreateRMIRegistry.
        coll.add(this);
    }


    public RMIRegistryManager(String host, int port)
    {
        this.host = host;
        this.port = port;
        coll.add(this);
    }


    /**
     * Retrieve the associated Registry - if it is not connected already, then
     * either connect to one if one exists, or, when the host is localhost,
     * start a new local one on connection failure.
     * 
     * @return a Registry object
     * @throws RemoteException
     */
    public synchronized Registry getOrCreateRMIRegistry()
    {

        try {

            // do we already have it? then return it
            if (getValidatedRegistry() != null) {
                return registry;
            }

            // Only the exact string "localhost" starts a local registry process; any other host
            // just returns the current registry, possibly null.
            if (host.equals("localhost")) {
                Runtime r = Runtime.getRuntime();

                /*
                 * pass the classpath to the rmiregistry process through its
                 * environment
                 */
                String[] cp = new String[1];
                // Passing an environment array gives the child process only this variable, not
                // this JVM's environment.
                cp[0] = "CLASSPATH=\"" + System.getProperty("java.class.path") + "\"";

                // exec splits this command on whitespace, so the port is the registry's only
                // argument.
                registryProcess = r.exec("rmiregistry " + port, cp);

                // Destroys the child process on JVM exit; each pass through this branch registers
                // one more hook.
                r.addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (registryProcess != null) {
                            registryProcess.destroy();
                        }
                    }
                }));

                // Polls up to MAX_RETRIES + 1 = 11 times, sleeping before each attempt; at 2000 ms
                // that is about 22 seconds before returning null.
                int retries = 0;
                while (registry == null && retries <= MAX_RETRIES) {
                    try {
                        // An interrupt here is swallowed and does not end the wait.
                        Thread.sleep(procStartSleepTime);
                    } catch (InterruptedException ie) {
                        // ignore.
                    }
                    logger.info("Locating RMI registry; retries=" + retries);
                    // The return value is unused; the call sets the registry field that the loop
                    // condition tests.
                    getValidatedRegistry();
                    retries++;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed exec, is logged, and whatever registry holds is
            // returned.
            logger.log(Level.SEVERE, "Something bad happened in getOrCreateRegistry(): ", e);
        }

        return registry;
    }


    /**
     * Clean up - destroy the Process if it was created in this JVM
     */
    public synchronized void shutDownRMIRegistry()
    {
        if (registryProcess != null) {
            registryProcess.destroy();
        }
    }


    /**
     * Favor not running any server-based code in finalize() methods - but we do
     * want to shutdown the given registry if running in this JVM
     */
    @Override
    protected void finalize()
    {
        shutDownRMIRegistry();
    }


    /**
     * Only destroys processes started by tracked instances; registries started outside this JVM
     * keep running.
     */
    public static void shutdown()
    {
        // for all the tracked instances of the RMIRegistryManager, they need to
        // be destroyed.
        synchronized (coll) {
            logger.log(Level.FINE, "RMIRegistryManager collection size: " + coll.size());
            for (RMIRegistryManager rm : coll) {
                rm.shutDownRMIRegistry();
            }
        }
    }


    /**
     * 
     * @return A Registry ref after testing whether it works or not
     * @throws RemoteException
     */
    public Registry getValidatedRegistry() throws RemoteException
    {

        // reexamine, we already have one, just pass it back
        if (registry != null) {
            // A stub that has passed once is returned without checking it again.
            return registry;
        }

        try {
            // attempt to create a local stub to the remote registry
            registry = LocateRegistry.getRegistry(host, port);
        } catch (RemoteException rme) {
            logger.log(Level.SEVERE, "Remote reference to registry at: " + host + ":" + port + " could not be created...");
            logger.log(Level.SEVERE, "probably related to a SecurityManager setting.");
        }

        // The stub is proven to reach a live registry by one remote call; the list itself is
        // discarded.
        try {
            registry.list(); // probably not the best or expected method to call.
        } catch (AccessException ae) {
            logger.log(Level.SEVERE, "Couldn't access the RMI Registry " + ae);
            // Clearing the field makes callers and the polling loop see null.
            registry = null;
        } catch (RemoteException rme) {
            // no registry running - set to null so we'll know that we couldn't
            // connect
            registry = null;
        }

        return registry;
    }


    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }


    /**
     * @param port
     *            the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }


    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }


    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }


    /**
     * @return the registry
     */
    public Registry getRegistry() {
        return registry;
    }


    /**
     * @param registry
     *            the registry to set
     */
    public void setRegistry(Registry registry) {
        this.registry = registry;
    }


    /**
     * @return the registryProcess
     */
    public Process getRegistryProcess() {
        return registryProcess;
    }


    /**
     * @return the sleep time for having started the registry process - defaults
     *         to 2000
     */
    public int getProcStartSleepTime() {
        return procStartSleepTime;
    }


    /**
     * @param i
     *            set the amount of time to sleep after starting the process
     *            before attempting to connect.
     */
    public void setProcStartSleepTime(int i) {
        procStartSleepTime = i;
    }
}
