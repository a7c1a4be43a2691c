/*
 * Connects a local instance to a brokered group by meeting the accepting peer at the broker under
 * the group's UUID. Each attempt is a full Rendezvous.meet with a freshly made connector factory.
 * A failed attempt is retried at once, with no pause, and only the last failure is reported.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * Connects to the accepting side of a group through the connection broker, trying again a given
 * number of times.
 */
public final class BrokeredConnector {
    private final Instance fLocalInstance;
    private final int fMaxRetries;

    public BrokeredConnector(final Instance localInstance, final int maxRetries) throws PeerMessagingException {
        fLocalInstance = localInstance;
        fMaxRetries = maxRetries;
    }

    /**
     * @param hostname the name of this host, as the broker reports the connection.
     */
    public Connection activelyConnectTo(final BrokeredSocketConnectInfo connectInfo, final String hostname)
        throws InterruptedException, PeerMessagingException {
        PeerMessagingException failure = null;
        // Runs fMaxRetries + 1 attempts: with fMaxRetries 2, attempts 0, 1 and 2 are made before
        // giving up.
        for (int attempt = 0; attempt <= fMaxRetries; attempt++) {
            try {
                return Rendezvous.meet(connectInfo.getBrokerConnectInfo().getSocketAddress(), Rendezvous.CONNECTING,
                                       connectInfo.getGroupUUID(),
                                       connectInfo.getConnectorSecurityDescription().createConnectionFactoryForConnector(),
                                       fLocalInstance, connectInfo);
            } catch (PeerMessagingException e) {
                failure = e;
            }
        }
        // Every attempt failed, so the exception from the final one is thrown and the earlier ones
        // are dropped.
        throw failure;
    }

    @Override
    public String toString() {
        return "BrokeredConnector{" + fLocalInstance + ", retries " + fMaxRetries + '}';
    }
}
