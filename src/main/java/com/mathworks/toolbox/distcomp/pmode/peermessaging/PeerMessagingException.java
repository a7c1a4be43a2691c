/*
 * Checked exception thrown by the connectors, acceptors and rendezvous here when a connection
 * cannot be set up; most carry the underlying failure as their cause.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

/**
 * A connection between peers could not be made: no port to listen on, nobody listening at the
 * other end, or a failed handshake.
 */
public class PeerMessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    public PeerMessagingException(final String message) {
        super(message);
    }

    public PeerMessagingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
