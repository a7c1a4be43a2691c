/*
 * Base for the connect side of a connection. It holds the local peer instance fixed at
 * construction, while subclasses record connect info per process instance through
 * registerConnectInfo and use it later to open connections in activelyConnectTo.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

abstract class MatlabPoolConnector {
    private final MatlabPoolPeerInstance fLocalInstance;

    MatlabPoolConnector(MatlabPoolPeerInstance instance) {
        fLocalInstance = instance;
    }

    public MatlabPoolPeerInstance getLocalInstance() {
        return fLocalInstance;
    }

    abstract void registerConnectInfo(ConnectInfo connectInfo, ProcessInstance instance);

    abstract Connection activelyConnectTo(ProcessInstance processInstance) throws PeerMessagingException,
            InterruptedException;

    abstract void close();
}
