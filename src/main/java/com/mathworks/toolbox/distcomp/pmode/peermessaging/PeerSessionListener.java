/*
 * Callback for the two ways a peer session ends: cleanly or with an error.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

/**
 * Told when a {@link PeerSession} ends.
 */
public interface PeerSessionListener {
    void sessionClosed(PeerSessionEndedEvent event);

    void sessionErrored(PeerSessionEndedEvent event);
}
