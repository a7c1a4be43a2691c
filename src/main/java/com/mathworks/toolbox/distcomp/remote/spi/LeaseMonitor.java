package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An indicator of the status of one or more {@link Lease}s.
 * 
 * Each lease-able connection is associated with a {@link LeaseMonitor}, a reference to which is inside each {@link Lease}. The
 * implementation considers all {@link Lease}s associated with a monitor as 'live' while the monitor itself is connected. The
 * purpose of maintaining a reference to a monitor is so that the channel connection object can only be closed while it is
 * safe to do so (i.e. when there are no outstanding leases).
 * 
 */
public final class LeaseMonitor<T extends LeasableConnection> {
    
    private final T fLeasedConnection;
    /**
     * Null when built with the externally controlled constructor. Lease.release then returns the
     * lease nowhere.
     */
    private final LeaseSource<T> fLeaseSource;
    
    /* Parameters for establishing a channel. */
    private final String fHostname;
    private final ParameterMap fParameterMap;
    
    /* Control parameters. */
    /** The maximum number of leases on this particular connection. Generally informational. */
    private final int fLeaseLimit;
    /** The time to wait before disconnecting if no leases outstanding. */
    private final int fIdleSecondsBeforeDisconnect;
    
    /* All these fields are protected by the shared fLock. */
    private final Set<Lease> fLeases = new HashSet<Lease>(); // aka outstanding credentials
    private final String fLogIdString; // prefix for log messages
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Constructor for managed leases.
     * 
     * @param leasedConnection connection to some channel - will be closed when disconnected
     * @param leaseSource the source from which this credential was leased
     * @param hostname the hostname of the channel
     * @param parameterMap the parameter set used to establish the connection (including the credential)
     * @param leaseLimit the maximum number of outstanding leases on this particular connection
     * @param idleSecondsBeforeDisconnect the time to wait before disconnecting if no leases outstanding
     * @throws DispatchException if it is not possible to connect to channel with given parameter
     */
    public LeaseMonitor(T leasedConnection, LeaseSource<T> leaseSource, String hostname, ParameterMap parameterMap,int leaseLimit,int idleSecondsBeforeDisconnect) throws DispatchException{
        fHostname = hostname;
        fParameterMap = parameterMap;
        fLeaseSource = leaseSource;
        fLeaseLimit = leaseLimit;
        fIdleSecondsBeforeDisconnect = idleSecondsBeforeDisconnect;
        fLeasedConnection = leasedConnection;
        // Connects eagerly. A failed connect throws out of the constructor, so no monitor exists
        // for a host that cannot be reached.
        fLeasedConnection.connect();
        fLogIdString = hostname + " : ";
    }
    
    /**
     * Constructor for externally controlled leases.
     * 
     * @param leasedConnection connection to some channel - will be closed when disconnected
     * @param hostname the hostname of the channel
     * @param parameterMap the parameter set used to establish the connection (including the credential)
     * @param leaseLimit the maximum number of outstanding leases on this particular connection
     * @param idleSecondsBeforeDisconnect the time to wait before disconnecting if no leases outstanding
     * @throws DispatchException if it is not possible to connect to channel with given parameters
     */
    public LeaseMonitor(T leasedConnection, String hostname, ParameterMap parameterMap,int leaseLimit,int idleSecondsBeforeDisconnect) throws DispatchException{
        fHostname = hostname;
        fParameterMap = parameterMap;
        fLeaseSource = null;
        fLeaseLimit = leaseLimit;
        fIdleSecondsBeforeDisconnect = idleSecondsBeforeDisconnect;
        fLeasedConnection = leasedConnection;
        fLeasedConnection.connect();
        fLogIdString = hostname + " : ";
    }
    
    public String getHostname() {
        return fHostname;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    public LeaseSource<T> getLeaseSource() {
        return fLeaseSource;
    }

    public Lease<T> claim(){
        try {
            fLock.lock();
            // The limit is advisory only. Past it a warning is logged, but the lease is still
            // granted and claim never blocks.
            if (fLeases.size() >= fLeaseLimit) {
                Logger.LOGGER.warning(fLogIdString + fLeases.size() + " leases outstanding. Lease limit is " + fLeaseLimit);
            } else {
                Logger.LOGGER.finest(fLogIdString + fLeases.size() + " leases outstanding.");
            }
            // Lease keeps identity equality, so every claim adds a separate entry to the set.
            Lease<T> lease = new Lease<T>(this);
            fLeases.add(lease);
            return lease;
        } finally {
            fLock.unlock();
        }
    }

    public int getIdleSecondsBeforeDisconnect() {
        return fIdleSecondsBeforeDisconnect;
    }

    public T getLeasedConnection(){
        try {
            fLock.lock();
            return fLeasedConnection;
        } finally {
            fLock.unlock();
        }
    }

    public boolean noLeasesOutstanding(){
        try {
            fLock.lock();
            return fLeases.isEmpty();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Releasing an unknown or already released lease is not an error. It only logs a warning and
     * leaves the count unchanged.
     */
    public void release(Lease<T> lease) {
        try {
            fLock.lock();
            if (fLeases.remove(lease)) {
                Logger.LOGGER.finest(fLogIdString + " lease released. " + fLeases.size() + " outstanding.");
            } else {
                Logger.LOGGER.warning(fLogIdString + " lease not found. " + fLeases.size() + " outstanding.");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Disconnects whatever leases are outstanding. Those leases keep their reference to this
     * monitor but now see a disconnected connection. The shutdown hook in LeaseSource calls this.
     */
    public void disconnectWithNoRelease(){
        try {
            fLock.lock();
            fLeasedConnection.disconnect();
            if(fLeases.isEmpty()){
                Logger.LOGGER.fine(fLogIdString + "session disconnected");
            }else{
                Logger.LOGGER.warning(fLogIdString + "session disconnected with " + fLeases.size() + " outstanding leases.");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * The emptiness check and the disconnect happen under one hold of fLock, so a claim cannot
     * slip in between them. Returns whether it disconnected.
     */
    public boolean disconnectIfNoLeasesOutstanding(){
        try {
            fLock.lock();
            if(fLeases.isEmpty()){
                fLeasedConnection.disconnect();
                Logger.LOGGER.fine(fLogIdString + "session disconnected");
                return true;
            }else{
                Logger.LOGGER.finest(fLogIdString + "Not disconnected due to " + fLeases.size() + " outstanding leases.");
                return false;
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * LeaseSource treats a false result as a dead monitor and replaces it on the next lookup.
     */
    public boolean isConnected() {
        try {
            fLock.lock();
            return fLeasedConnection.isConnected();
        } finally {
            fLock.unlock();
        }
    }

}
