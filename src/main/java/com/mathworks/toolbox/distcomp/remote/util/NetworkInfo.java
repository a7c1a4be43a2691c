/*
 * Static, non-instantiable helper that tells whether a host name refers to this machine.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Facts about host names and this machine's network interfaces.
 */
public final class NetworkInfo {

    private NetworkInfo() {
    }

    /**
     * @param hostname a host name or address.
     * @return true if any address of the host is a loopback address or belongs to a network
     * interface of this machine.
     * @throws UnknownHostException if the name cannot be resolved.
     * @throws SocketException if the network interfaces cannot be queried.
     */
    public static boolean isHostnameLocal(final String hostname) throws UnknownHostException, SocketException {
        // Checks every address the name resolves to, so a name with one local and one remote
        // address counts as local. A name that cannot be resolved throws instead of returning
        // false.
        for (final InetAddress address : InetAddress.getAllByName(hostname)) {
            // getByInetAddress returns null when no interface of this machine holds the address.
            // Loopback is tested first, so such addresses skip the interface query.
            if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) {
                return true;
            }
        }
        return false;
    }
}
