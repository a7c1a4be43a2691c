/*
 * Stand-in for the host's peer model: a listener of a node's changes.
 */
package com.mathworks.peermodel.events;

public interface PeerNodeListener {
    void childAdded(PeerNodeEvent event);

    void destroyed(PeerNodeEvent event);
}
