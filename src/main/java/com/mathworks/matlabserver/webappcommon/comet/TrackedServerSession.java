/*
 * A CometD server session that records at construction whether its client arrived through the
 * pairing key WebSocket transport, and that always measures its sweep against the current clock.
 */
package com.mathworks.matlabserver.webappcommon.comet;

import com.mathworks.matlabserver.connectorcommon.transport.PairingKeyWebSocketTransport;

import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.ServerSessionImpl;

/**
 * A server session that the {@link BayeuxServerHack} sweeps itself, and that remembers whether its
 * client came in through the pairing key transport.
 */
public class TrackedServerSession extends ServerSessionImpl {

    /**
     * Fixed once at construction, because the current transport is only the handshake's transport
     * while the handshake is being handled.
     */
    private final boolean pairingKeySession;

    public TrackedServerSession(BayeuxServerImpl bayeux, long serverStartTime) {
        super(bayeux);
        // Sessions are made while their handshake is handled, on the transport it came in on.
        this.pairingKeySession = bayeux.getCurrentTransport() instanceof PairingKeyWebSocketTransport;
    }

    /**
     * Removes the session when its client has not come back within its interval, measured up to
     * now whatever time the caller gives (the server's own sweep gives the current time, the
     * {@link BayeuxServerHack} its start time).
     */
    @Override
    protected void sweep(long time) {
        super.sweep(System.currentTimeMillis());
    }

    /**
     * True when the handshake came through PairingKeyWebSocketTransport; false for any other
     * transport, and also when there was no current transport, since instanceof is false for null.
     */
    public boolean isPairingKeySession() {
        return pairingKeySession;
    }
}
