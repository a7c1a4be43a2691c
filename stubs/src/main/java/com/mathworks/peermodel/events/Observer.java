/*
 * Stand-in for the host's peer model: a listener of events of one type.
 */
package com.mathworks.peermodel.events;

public interface Observer {
    void handle(Event event);
}
