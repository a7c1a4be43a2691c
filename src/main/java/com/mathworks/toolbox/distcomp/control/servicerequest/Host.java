package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.io.Serializable;

/**
 * Encapsulates the identity of a given host with which the cluster control
 * system can interact. A hostname and an MDCS hostname may or may not be
 * identical.
 * 
 */
public final class Host
    implements Serializable {

    private static final long serialVersionUID = 1406398217801599066L;

    private final String fHostname;
    private final String fMDCSHostname;

    /**
     * Creates a new instance of a {@link Host}.
     * 
     * @param hostname The hostname that uniquely identifies the host
     * @param mdcsHostname The MDCS hostname that can be used as a collision-free representation of the host
     * @throws IllegalArgumentException If the hostname is <code>null</code>
     */
    public Host(String hostname, String mdcsHostname) {
        // Only the hostname is required; the MDCS hostname may be null.
        if (hostname == null) {
            throw new IllegalArgumentException("Hostname must not be null");
        }

        fHostname = hostname;
        fMDCSHostname = mdcsHostname;
    }

    /**
     * Creates a new instance of a {@link Host} without any known MDCS identity.
     * 
     * @param hostname The hostname that uniquely identifies the host
     * @throws IllegalArgumentException If the hostname is <code>null</code>
     */
    public Host(String hostname) {
        this(hostname, null);
    }

    /**
     * Retrieve the hostname that uniquely identifies the host.
     * 
     * @return The hostname that uniquely identifies the host
     */
    public String getHostname() {
        return fHostname;
    }
    
    /**
     * Retrieve the MDCS hostname that uniquely identifies the host.
     * 
     * @return The MDCS hostname
     */
    public String getMDCSHostname() {
        return fMDCSHostname;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Host)) {
            return false;
        }
        
        Host host = (Host) obj;
        // Both names take part in equality, and a null MDCS hostname matches only another null.
        // Host("a") is not equal to Host("a", "b").
        return fHostname.equals(host.fHostname) && 
               (fMDCSHostname == null ? host.fMDCSHostname == null : fMDCSHostname.equals(host.fMDCSHostname));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Consistent with equals: a null MDCS hostname contributes 0. Equal names cancel under
        // XOR, so Host("x", "x") hashes to 0.
        return fHostname.hashCode() ^ (fMDCSHostname == null ? 0 : fMDCSHostname.hashCode());
    }
}
