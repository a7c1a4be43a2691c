/*
 * Builds the one-sentence texts that describe where the client and a job manager run, for use in
 * messages about failed connections.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Describes where the client and a job manager run, for messages about failed connections.
 */
public final class NodeLocationMessage {

    /**
     * @return the name and address of this computer, where the client runs
     */
    public String clientLocationMessage() {
        try {
            final InetAddress local = InetAddress.getLocalHost();
            return "The client is on host " + local.getHostName() + " with IP address " + local.getHostAddress() + ".";
        } catch (final UnknownHostException e) {
            // When the local host name cannot be resolved, the text reports that along with the
            // exception's message, instead of failing.
            return "The client's host name could not be found: " + e.getMessage();
        }
    }

    /**
     * @return the name, host and addresses of a job manager
     */
    public String jobManagerLocationMessage(final String name, final String hostName, final String[] addresses) {
        // Arrays.toString lists the addresses in brackets, so {"a", "b"} shows as [a, b] and a
        // null array shows as null.
        return "The job manager " + name + " is on host " + hostName + " with IP addresses "
                + Arrays.toString(addresses) + ".";
    }
}
