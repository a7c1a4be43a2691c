package com.mathworks.toolbox.distcomp.distcompobjects;

/**
 * Identifies a scheduler by name alone. storageLocation is carried along but plays no part in the
 * ID, equality or hash.
 */
public class SchedulerProxy extends EntityProxy{

    private final String fSchedulerName;
    private final Object fStorageLocation;
    
    /**
     * Construct an SchedulerProxy for the given values.
     * 
     * @param schedulerName         The name of the scheduler
     * @param storageLocation       The storage location. 
     * 
     * @return The proxy.
     */
    public static SchedulerProxy createInstance(final String schedulerName,
                                                final Object storageLocation) {
        return new SchedulerProxy(schedulerName,
                                  storageLocation);
    }
    
    /**
     * Create a proxy representing a particular scheduler within a particular
     * storage backend.
     * <p>
     * Users of this class will be intested in its:
     * equals(Object) and hashCode() methods for being able to dedupe a
     * list of proxies.
     * 
     * @param schedulerName The name of the scheduler being proxied.
     * @param storageLocation The storage location to use.
     */
    SchedulerProxy(final String schedulerName,
                   final Object storageLocation) {
        // Prefixing the name keeps the input distinct from a bare name string. "Sched1" hashes as
        // "scheduler:Sched1".
        super("scheduler:" + schedulerName);
        fSchedulerName = schedulerName;
        fStorageLocation = storageLocation;
    }
    
    /**
     * Returns the scheduler name.
     * 
     * @return the scheduler name
     */
    public String getSchedulerName() {
        return fSchedulerName;
    }
    
    /**
     * Returns the storage location.
     * 
     * @return the storage location
     */
    public Object getStorageLocation() {
        return fStorageLocation;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SchedulerProxy other = (SchedulerProxy) o;
        // Only the name is compared, so the name must be non-null for equals and hashCode to work.
        if (!fSchedulerName.equals(other.fSchedulerName)) {
            return false;
        }

        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // The UUID and the name hash both come from the name, so this stays consistent with
        // equals.
        int result = super.hashCode();
        result = 31 * result + fSchedulerName.hashCode();
        return result;
    }
}
