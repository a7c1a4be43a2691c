/*
 * Stand-in for the host's peer model: a node listener that ignores what it does not override.
 */
package com.mathworks.peermodel.events;

public class PeerNodeAdapter implements PeerNodeListener {
    @Override
    public void childAdded(PeerNodeEvent event) {
    }

    @Override
    public void destroyed(PeerNodeEvent event) {
    }
}
