/*
 * Static queries about this machine's network identity: the host name set for RMI through a system
 * property, the name reported by the local resolver, the address strings of every local interface,
 * and whether the resolver's local address is among them. Failures to obtain a name become a
 * NetworkConfigException carrying a message ID and, where present, the underlying exception.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resources.parallel.cluster.mjs;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Facilities for determining configuration information regarding the current
 * network.
 *
 */
public class LocalNetworkInfo {
    /**
     * Inhibit explicit instantiation of this class
     */
    private LocalNetworkInfo() {}

    
    /**
     * Finds a hostname for the current JVM by reading
     * the <code>java.rmi.server.hostname</code> system property.
     * <p/>
     * <em>Note:</em> this hostname may be invalid.  Always test whether
     * any consumer can actually resolve the hostname.
     * 
     * @return the value of the <code>java.rmi.server.hostname</code> system
     *    property
     * @throws NetworkConfigException If the
     *    <code>java.rmi.server.hostname</code> system property is unset or
     *    empty, or is not a valid URL host.
     */
    public static String findHostName() throws NetworkConfigException {
        final String hostName =
            System.getProperty("java.rmi.server.hostname");

        // Throw exception if we couldn't get a hostname
        if (hostName == null || hostName.isEmpty()) {
            throw new NetworkConfigException(
                new mjs.UnobtainableHostname());
        } else {
            // Verify the hostname as a URL.
            try {
                new URL("http://" + hostName);
                // verified.
                return hostName;
            }
            catch (MalformedURLException e) {
                throw new NetworkConfigException(
                    new mjs.ComputerHostnameMalformed(hostName), e);
            }
        }
    }
    
    /**
     * @return Computer hostname.
     * @throws NetworkConfigException If we cannot get the computer's hostname.
     */
    public static String findComputerHostName() throws NetworkConfigException {
        try {
            // Uses the resolver's view of the local host, which is a different source from the RMI
            // property read by findHostName.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // Wrap the UnknownHost so that it can be handled as any other lack
            // of network config
            throw new NetworkConfigException(
                new mjs.UnobtainableHostname(), e);
        }
    }
    
    /**
     * Find a list of all available IP addresses of the local network
     * interfaces.
     * 
     * @return List of IP addresses for this host. An array holding a single
     *         empty string is returned if an error occurs while querying for
     *         available network interfaces.
     */
    public static String[] findAllHostAddresses() {
        try {
            // The HashSet drops an address listed on more than one interface, so the array has no
            // duplicates and no defined order. No interface is filtered out, so loopback addresses
            // are included too.
            final Set<String> addressList = new HashSet<String>();
            final Enumeration<NetworkInterface> theNetworks
                = NetworkInterface.getNetworkInterfaces();
            // Go through each network in turn
            while (theNetworks.hasMoreElements()) {
                final NetworkInterface currNetwork = theNetworks.nextElement();
                // Get the list of IPs on this interface
                final Enumeration<InetAddress> ipList = 
                    currNetwork.getInetAddresses();

                while (ipList.hasMoreElements()) {
                    addressList.add(ipList.nextElement().getHostAddress());
                }
            }

            final String[] addressArray = new String[addressList.size()];
            addressList.toArray(addressArray);
            return addressArray;
        } catch (SocketException netConfigError) {
            // A query failure gives a one-element array holding an empty string, not an empty
            // array.
            return new String[] { "" };
        }
    }
    
    /**
     * @return {@code true} iff the local host address returned by
     *         {@link InetAddress#getLocalHost()} is configured
     *         on any local network interface returned by
     *         {@link NetworkInterface#getNetworkInterfaces()}, and
     *         {@code false} otherwise.
     * @throws NetworkConfigException If the local host cannot be resolved
     */
    public static boolean isLocalAddressOnNIC() throws NetworkConfigException {
        // Get the IP address of the local host
        final String fullHostname;
        try {
            fullHostname = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException  e) {
            throw new NetworkConfigException(
                new mjs.UnobtainableHostname(), e);
        }
        
        final String[] allAddresses = findAllHostAddresses();
        
        for (final String netAddress : allAddresses) {
            if (fullHostname.equals(netAddress)) {
                return true;
            }
        }
        return false;
    }
}
