package com.mathworks.toolbox.distcomp.remote.spi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lease on a connection.
 * Each lease may be either active or released.
 * If released, callers should not attempt to access the underlying connection.
 * 
 */
public final class Lease<T extends LeasableConnection> {

    private final LeaseMonitor<T> fLeaseMonitor;

    /**
     * Starts true, so a lease is active from construction. The only transition is to released, and
     * it never goes back.
     */
    private final AtomicBoolean fIsLeased = new AtomicBoolean(true);

    /**
     * Creates a {@link Lease} attributed to the provided monitor.
     * 
     * @param connection monitor of the leasable session owned by this lease
     */
    public Lease(LeaseMonitor<T> connection){
        fLeaseMonitor = connection;
    }

    /**
     * Returns the monitor of the leasable object owned by this lease.
     * 
     * @return the monitor of the leasable object owned by this lease.
     */
    public LeaseMonitor<T> getLeaseMonitor() {
        return fLeaseMonitor;
    }

    /**
     * Returns the connection and asserts that it is leased.
     * 
     * @return lease connection.
     */
    public T getLeasedConnection(){
        if(fIsLeased.get()){
            return fLeaseMonitor.getLeasedConnection();
        } else{
            // With assertions disabled, a released lease still hands back the connection. Only
            // with assertions enabled does this fail fast.
            assert false : "Session requested from a released lease";
            return fLeaseMonitor.getLeasedConnection();
        }
    }

    /**
     * Release this lease, returning it to its source if it has one.
     */
    public void release(){
        // The flag is cleared before the lease returns to its source. A monitor without a source
        // keeps the lease in its set. Releasing twice makes the monitor log a "lease not found"
        // warning.
        fIsLeased.set(false);
        LeaseSource<T> source = fLeaseMonitor.getLeaseSource();
        if(source != null){
            source.release(this);
        }
    }

    public boolean isLeased() {
        return fIsLeased.get();
    }

}
