/*
 * Holds the two fixed ends of a port tunnel, a local port and bind address plus a remote port and
 * bind address, and leaves the tunnel direction to subclasses. Subclasses report the direction as
 * one of two strings that are loaded from a resource bundle when the class initialises. Each value
 * is set once by a constructor and is only read back afterwards.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.ResourceBundle;

public abstract class TunnelCommand implements Command {
    
    private static final String RESOURCE_BASENAME = "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";

    /**
     * Prefixes the key with "TunnelParameter.DIRECTION.", so "FORWARD" looks up
     * "TunnelParameter.DIRECTION.FORWARD". If the bundle or the key is missing, a
     * MissingResourceException is thrown during class initialisation.
     */
    private static String extractResourceString(String key) {
        final String mainKey = "TunnelParameter.DIRECTION.";
        final String realKey = mainKey + key;
        return ResourceBundle.getBundle(RESOURCE_BASENAME).getString(realKey);
    }

    /**
     * Enumeration of possible directions in which to create the tunnel
     */
    public static final String FORWARD = extractResourceString("FORWARD");
    public static final String REVERSE = extractResourceString("REVERSE");
    
    private final int fLocalHostPort;
    private final String fLocalHostBindAddress;
    private final int fRemoteHostPort;
    private final String fRemoteHostBindAddress;
    
    private static final long serialVersionUID = -6433370299928542779L;

    public TunnelCommand(int localHostPort, String localHostBindAddress,
            int remoteHostPort, String remoteHostBindAddress) {
        fLocalHostPort = localHostPort;
        fLocalHostBindAddress = localHostBindAddress;
        fRemoteHostPort = remoteHostPort;
        fRemoteHostBindAddress = remoteHostBindAddress;
    }
    
    /**
     * This shorter form fixes the local bind address to "localhost".
     */
    public TunnelCommand(int localHostPort, int remoteHostPort,
            String remoteHostBindAddress) {
        fLocalHostPort = localHostPort;
        fLocalHostBindAddress = "localhost";
        fRemoteHostPort = remoteHostPort;
        fRemoteHostBindAddress = remoteHostBindAddress;
    }

    /**
     * @return FORWARD for a forward tunnel, or REVERSE for a reverse tunnel.
     */
    public abstract String getDirection();
    
    public int getLocalHostPort() {
        return fLocalHostPort;
    }
    
    public String getLocalHostBindAddress() {
        return fLocalHostBindAddress;
    }
    
    public int getRemoteHostPort() {
        return fRemoteHostPort;
    }
    
    public String getRemoteHostBindAddress() {
        return fRemoteHostBindAddress;
    }

}
