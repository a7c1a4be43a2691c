package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.remote.spi.LeasableConnection;

/**
 * Interface describing the peer message session API, allowing it to be swapped out for testing.
 */
interface PeerMessageSession extends LeasableConnection {

    /**
     * Send a remote execution command message to the remote peer.
     * @param msg command message
     * @param observer used to block on replies from the message's receiver.
     */
    void sendCommandMessage(RemoteExecutionCommandMessage msg, MessageObserver observer);

    /**
     * Send a remote execution message to the remote peer
     * @param msg message to send
     */
    void sendMessage(RemoteExecutionMessage msg);
}
