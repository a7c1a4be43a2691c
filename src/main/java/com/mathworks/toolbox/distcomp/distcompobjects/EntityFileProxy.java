package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.File;

/**
 * An object which contains the minimum required information to uniquely identify a
 * MATLAB file entity.
 * <p>
 * This uses the direct file path of the File to ensure uniqueness.
 */
public final class EntityFileProxy extends EntityProxy {

    private final String fStorageLocation;
    private final String fEntityLocation;

    private int fEntityID;
    private String fName;

    /**
     * Construct an array of EntityFileProxy for the given values.
     * 
     * @param storageLocation           The storage location.
     * @param entityLocations           The entity locations.
     * @param entityIDs                 The entity IDs.
     * 
     * @return The proxies.
     */
    public static EntityFileProxy[] createInstance(final String storageLocation,
                                                   final String[] entityLocations,
                                                   final int[] entityIDs) {
        // A null entityLocations gives an empty array. Otherwise entityIDs must be at least as
        // long as entityLocations, and storageLocation is shared by every proxy built here.
        final int n = (null == entityLocations) ? 0 : entityLocations.length;
        final EntityFileProxy[] result = new EntityFileProxy[n];
        for (int i = 0; i < n; i++) {
            result[i] = new EntityFileProxy(storageLocation,
                                            entityLocations[i],
                                            entityIDs[i]);
        }
        return result;
    }

    /**
     * Construct an EntityFileProxy for the given values.
     * 
     * @param storageLocation           The storage location.
     * @param entityLocation            The entity location.
     * @param entityID                  The entity ID.
     * 
     * @return The proxy.
     */
    public static EntityFileProxy createInstance(final String storageLocation,
                                                 final String entityLocation,
                                                 final int entityID) {
        return new EntityFileProxy(storageLocation,
                                   entityLocation,
                                   entityID);
    }

    /**
     * Create a proxy representing a particular entity within a particular
     * storage backend.
     * <p>
     * Users of this class will be intested in its:
     * equals(Object) and hashCode() methods for being able to dedupe a
     * list of proxies.
     * 
     * @param storageLocation The storage location to use.
     * @param entityLocation The location of the entity being proxied.
     * @param entityID The ID of the entity being proxied.
     */
    EntityFileProxy(final String storageLocation, final String entityLocation,
            final int entityID) {
        // The ID comes from the two locations joined with no separator. Entity ID and name play no
        // part in it.
        super(storageLocation + entityLocation);
        fStorageLocation = storageLocation;
        fEntityLocation = entityLocation;
        fEntityID = entityID;
        // initName reads fEntityLocation, so that field has to be assigned before this call.
        fName = initName();
    }

    /**
     * Returns the storage location.
     * 
     * @return the storage location
     */
    public String getStorageLocation() {
        return fStorageLocation; 
    }
    
    /**
     * Returns the entity location.
     * 
     * @return the entityLocation
     */
    public String getEntityLocation() {
        return fEntityLocation;
    }

    /**
     * Returns the entity ID.
     * 
     * @return the entity ID
     */
    public int getEntityID() {
        return fEntityID;
    }

    /**
     * Returns the name.
     * 
     * @return the name
     */
    public String getName() {
        return fName;
    }

    /**
     * Compute the name of the entity from the entity location.
     * 
     * @return the name
     */
    private String initName() {
        // lastIndexOf gives -1 when there is no separator, so the whole location becomes the name.
        // On a '/' separator, "jobs/Job1.mat" gives "Job1.mat", and a location ending in a
        // separator gives "".
        final int i = fEntityLocation.lastIndexOf(File.separatorChar);
        if (i < fEntityLocation.length()) {
            return fEntityLocation.substring(i + 1);
        } else {
            return "";
        }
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
        final EntityFileProxy other = (EntityFileProxy) o;
        // Equality looks only at the two locations. Proxies that differ only in entity ID or name
        // compare equal.
        if (!(fEntityLocation.equals(other.fEntityLocation))) {
            return false;
        }
        if (!(fStorageLocation.equals(other.fStorageLocation))) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // The inherited hash comes from the UUID of the same two strings, so proxies that compare
        // equal also hash equal.
        int result = super.hashCode();
        result = 31 * result + fStorageLocation.hashCode();
        result = 31 * result + fEntityLocation.hashCode();
        return result;
    }
}
