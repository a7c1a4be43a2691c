/*
 * Stand-in for the host's peer model: an event of a node (a child added, the node destroyed).
 */
package com.mathworks.peermodel.events;

import java.util.Map;

public class PeerNodeEvent extends Event {
    public PeerNodeEvent(String type, Map<String, Object> data) {
        super(type, data);
    }
}
