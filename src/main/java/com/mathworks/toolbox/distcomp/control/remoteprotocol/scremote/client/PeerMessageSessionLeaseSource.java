package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

/**
 * LeaseSource for establishing and maintaining connections to workers running the Windows Service.
 */
final class PeerMessageSessionLeaseSource {

    /**
     * Shared by the whole package. Each new lease monitor it creates owns one PeerSCMessageSession
     * for one host.
     */
    static final LeaseSource<PeerMessageSession> INSTANCE = new LeaseSource<PeerMessageSession>(new PeerMessageSessionLeaseMonitorFactory());

    // Maximum number of leases on a peer session between this client and a remote host.
    private static final int LEASE_LIMIT = Integer.MAX_VALUE;

    // Set the maximum time after which an unused connection should be destroyed to 5 minutes.
    private static final int IDLE_SECONDS = 5 * 60;

    private static class PeerMessageSessionLeaseMonitorFactory implements LeaseMonitorFactory<PeerMessageSession> {

        @Override
        public LeaseMonitor<PeerMessageSession> newLeaseMonitor(final String host, final ParameterMap parameters, final LeaseSource<PeerMessageSession> leaseSource) throws DispatchException {
            // One fresh session per monitor. LEASE_LIMIT (Integer.MAX_VALUE) sets no practical cap
            // on leases, and an idle session is destroyed after 300 seconds.
            final PeerSCMessageSession peerSession = new PeerSCMessageSession(host, parameters);
            return new LeaseMonitor<PeerMessageSession>(peerSession, leaseSource, host, parameters, LEASE_LIMIT, IDLE_SECONDS);
        }
    }
}
