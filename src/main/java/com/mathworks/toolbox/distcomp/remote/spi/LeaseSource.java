package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * {@link LeaseSource} leases connections (via {@link Lease} objects) to clients on demand.
 * Actually the companion {@link LeaseMonitor} is returned inside a {@link Lease} and {@link LeaseMonitor} owns the connection.
 * 
 * Connections with no outstanding leases are disconnected after the monitor's idle time.
 * 
 * NOTE:Clients must release all leases which have been acquired in a timely manner.
 * 
 */
public final class LeaseSource<T extends LeasableConnection> {

    private final Lock fLock = new ReentrantLock();
    
    /**
     * Holds one monitor per host and parameter-map pair. Lookup uses SimpleHostParameterKey value
     * equality, so a fresh key finds the stored entry.
     */
    private final Map<HostParameterKey,LeaseMonitor<T>> fHostsToLeaseMonitors = new HashMap<HostParameterKey, LeaseMonitor<T>>();
    /**
     * Holds at most one pending disconnector per monitor. It is cancelled whenever a lease is
     * claimed on that monitor.
     */
    private final Map<LeaseMonitor<T>,FutureTask<Object>> fLeaseMonitorsToDisconnectors = new HashMap<LeaseMonitor<T>, FutureTask<Object>>();
    private final ScheduledThreadPoolExecutor fDisconnectorExecutor;

    private final LeaseMonitorFactory<T> fLeaseMonitorFactory;

    /**
     * Creates an {@link LeaseSource} which creates connections using the supplied {@link LeaseMonitorFactory}.
     * 
     * @param leaseMonitorFactory creates the monitors and their connections
     */
    public LeaseSource(LeaseMonitorFactory<T> leaseMonitorFactory){
        fLeaseMonitorFactory = leaseMonitorFactory;
        // Uses a single daemon thread, so pending disconnectors never keep the JVM alive. At exit
        // the shutdown hook disconnects whatever remains.
        fDisconnectorExecutor = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fDisconnectorExecutor", Logger.LOGGER));
        // Each LeaseSource registers its own hook. The Runtime holds that hook, and so this
        // source, until the JVM shuts down.
        addDisconnectorShutdownHook();
    }

    /**
     * Creates an {@link LeaseSource} which creates connections using the supplied {@link LeaseMonitorFactory} and connects with
     * a disconnector using the supplied {@link ScheduledThreadPoolExecutor}.
     * 
     * @param leaseMonitorFactory creates the monitors and their connections
     * @param sessionDisconnectorPool runs the scheduled disconnectors
     */
    public LeaseSource(LeaseMonitorFactory<T> leaseMonitorFactory, ScheduledThreadPoolExecutor sessionDisconnectorPool){
        fLeaseMonitorFactory = leaseMonitorFactory;
        fDisconnectorExecutor = sessionDisconnectorPool;
        addDisconnectorShutdownHook();
    }

    private Thread addDisconnectorShutdownHook(){
        Thread disconnectAllMonitors = new Thread("LeaseSourceDisconnectorShutdownHook"){
            @Override
            public void run() {
                // Iterates a copy taken under fLock, so the hook does not hold the source lock
                // while disconnecting.
                for(LeaseMonitor<T> leaseMonitor : getLeaseMonitors()){
                    if(leaseMonitor.isConnected()){
                        // Disconnects even with leases outstanding, because the process is ending.
                        leaseMonitor.disconnectWithNoRelease();
                    }
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(disconnectAllMonitors);
        return disconnectAllMonitors;
    }
    
    private Collection<LeaseMonitor<T>> getLeaseMonitors(){
        try {
            fLock.lock();
            return new HashSet<LeaseMonitor<T>>(fHostsToLeaseMonitors.values());
        } finally {
            fLock.unlock();
        }
    }
    
    public Lease<T> getLease(String hostname,ParameterMap parameterMap) throws DispatchException{
        return getLease(new SimpleHostParameterKey(hostname, parameterMap));
    }
    
    public Lease<T> getLease(HostParameterKey hostParameterKey) throws DispatchException{
        try {
            fLock.lock();
            LeaseMonitor<T> leaseMonitor = getLeaseMonitor(hostParameterKey);
            // The claim comes before the unschedule, under the same lock. A disconnector that has
            // already started blocks on fLock and then finds this lease, so it leaves the
            // connection open.
            Lease<T> claim = leaseMonitor.claim();
            unscheduleDisconnector(leaseMonitor);
            return claim;
        } finally {
            fLock.unlock();
        }
    }

    private LeaseMonitor<T> getLeaseMonitor(HostParameterKey hostParameterKey) throws DispatchException {
        try {
            fLock.lock();
            LeaseMonitor<T> leaseMonitor = fHostsToLeaseMonitors.get(hostParameterKey);
            // A monitor whose connection dropped is replaced under the same key by a newly
            // connected one.
            if(leaseMonitor == null || (! leaseMonitor.isConnected())){
                // No monitor yet, or the channel is disconnected
                leaseMonitor = createLeaseMonitor(hostParameterKey);
            }
            return leaseMonitor;
        } finally {
            fLock.unlock();
        }
    }
    
    private LeaseMonitor<T> createLeaseMonitor(HostParameterKey hostParameterKey) throws DispatchException{
        try {
            fLock.lock();
            // Passes this source so that leases from the monitor release back here. A connect
            // failure throws before anything is stored.
            LeaseMonitor<T> leaseMonitor = fLeaseMonitorFactory.newLeaseMonitor(hostParameterKey.getHostname(), hostParameterKey.getParameterMap(), this);
            fHostsToLeaseMonitors.put(hostParameterKey,leaseMonitor);
            // The leaseMonitor has no leases outstanding.
            scheduleDisconnectorIfNeeded(leaseMonitor);
            return leaseMonitor;
        } finally {
            fLock.unlock();
        }
    }
    
    public void release(Lease<T> lease){
        try {
            fLock.lock();
            LeaseMonitor<T> leaseMonitor = lease.getLeaseMonitor();
            leaseMonitor.release(lease);
            // When the last lease goes, the idle countdown restarts from now. While leases remain,
            // any pending disconnector is only cancelled.
            scheduleDisconnectorIfNeeded(leaseMonitor);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Ensure that a {@link LeaseMonitor} exists for the given connection parameters.
     * 
     * @param hostname identifies the resource to which the connection is made.
     * @param parameterMap connection properties
     * @throws DispatchException if connection creation fails
     */
    public void ensureLeaseMonitorExists(String hostname,ParameterMap parameterMap) throws DispatchException{
        // Pre-connects without taking a lease. The connection closes after the idle time unless
        // someone claims it first.
        getLeaseMonitor(new SimpleHostParameterKey(hostname, parameterMap));
    }

    /**
     * Ensure that there if there are no leases outstanding on a monitor, that its disconnector is scheduled.
     * 
     * @param leaseMonitor monitor that should be connected or terminated 
     */
    void scheduleDisconnectorIfNeeded(LeaseMonitor<T> leaseMonitor){
        try {
            fLock.lock();
            // Cancels first, so at most one disconnector per monitor is ever pending and the
            // countdown restarts.
            unscheduleDisconnector(leaseMonitor);
            if(leaseMonitor.noLeasesOutstanding()){
                // The leaseMonitor has no leases outstanding.
                Disconnector<T> disconnector = new Disconnector<T>(this,leaseMonitor);
                // Wrapped in a FutureTask and kept in the map so it can be cancelled later. The
                // Object result is never read.
                FutureTask<Object> disconnectorFuture = new FutureTask<Object>(disconnector,new Object());
                fLeaseMonitorsToDisconnectors.put(leaseMonitor,disconnectorFuture);
                int idleSecondsBeforeDisconnect = leaseMonitor.getIdleSecondsBeforeDisconnect();
                // For example, with an idle time of 30, the disconnect runs 30 seconds after
                // scheduling unless a claim cancels it. With 0 it runs as soon as the executor
                // thread is free.
                fDisconnectorExecutor.schedule(disconnectorFuture, idleSecondsBeforeDisconnect, TimeUnit.SECONDS);
                Logger.LOGGER.finest("Disconnector " + disconnectorFuture + " scheduled in " + idleSecondsBeforeDisconnect + " seconds.");
            }
        } finally {
            fLock.unlock();
        }
    }
    
    void unscheduleDisconnector(LeaseMonitor<T> leaseMonitor){
        try {
            fLock.lock();
            FutureTask<Object> disconnectorFuture = fLeaseMonitorsToDisconnectors.remove(leaseMonitor);
            if(disconnectorFuture != null){
                // cancel(false) does not interrupt a disconnector that is already running. That
                // task waits for fLock and re-checks the lease count itself.
                disconnectorFuture.cancel(false);
                fDisconnectorExecutor.purge();   // Removes cancelled tasks from the executor's queue.
                Logger.LOGGER.finest("Disconnector " + disconnectorFuture + " unscheduled.");
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Disconnect a connection if no leases outstanding. Also remove monitor reference if disconnection succeeds.
     * 
     * @param monitor identifies the channel to be disconnected
     */
    boolean disconnectIfSafe(LeaseMonitor<T> monitor) {
        try {
            fLock.lock();
            if (monitor.disconnectIfNoLeasesOutstanding()){
                // This builds a new key equal by value to the stored one. The lookup therefore
                // relies on ParameterMap equals and hashCode.
                SimpleHostParameterKey hostParameterKey = new SimpleHostParameterKey( monitor.getHostname(), monitor.getParameterMap() );
                if (fHostsToLeaseMonitors.get(hostParameterKey) == monitor) {
                    fHostsToLeaseMonitors.remove(hostParameterKey);
                }
                // Drops this monitor's disconnector entry. Cancelling the task that is currently
                // running has no effect on it.
                unscheduleDisconnector(monitor);
            }
            return true;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Disconnects a credential.
     */
    private static final class Disconnector<T extends LeasableConnection> implements Runnable {
        
        private final LeaseSource<T> fChannelLeaseSource;
        private final LeaseMonitor<T> fSessionMonitor;
        
        Disconnector(LeaseSource<T> channelLeaseSource,LeaseMonitor<T> sessionMonitor){
            fChannelLeaseSource = channelLeaseSource;
            fSessionMonitor = sessionMonitor;
        }
        
        /**
         * Runs on the executor thread after the idle delay. Every check goes through the source's
         * lock.
         */
        @Override
        public void run() {
            // Disconnects if no leases are outstanding. 
            if( ! fChannelLeaseSource.disconnectIfSafe(fSessionMonitor)){
                // Not disconnected, so another disconnector may be needed for the host.
                fChannelLeaseSource.scheduleDisconnectorIfNeeded(fSessionMonitor);
            }
        }
        
    }

    /**
     * A value key that matches any HostParameterKey implementation with an equal hostname and
     * parameter map, as that interface's contract asks.
     */
    private static final class SimpleHostParameterKey implements HostParameterKey {
        
        private final String fHostname;
        
        private final ParameterMap fParameterMap;

        
        /**
         * Hostname and parameter map must be non-null, because equals and hashCode dereference
         * both.
         */
        public SimpleHostParameterKey(String hostname,ParameterMap parameterMap){
            fHostname = hostname;
            fParameterMap = parameterMap;
        }
        
        @Override
        public String getHostname(){
            return fHostname;
        }

        @Override
        public ParameterMap getParameterMap(){
            return fParameterMap;
        }

        @Override
        public boolean equals(Object obj){
            if(obj == this){
                return true;
            }else if(obj instanceof HostParameterKey){
                final HostParameterKey hostParameterKey = (HostParameterKey) obj;
                return fHostname.equals(hostParameterKey.getHostname()) && fParameterMap.equals(hostParameterKey.getParameterMap());
            }else {
                return false;
            }
        }
        
        @Override
        public int hashCode(){
            return fHostname.hashCode() ^ fParameterMap.hashCode();
        }
        
    }
    
}
