/*
 * Base for the accept side of a connection. It holds the local peer instance fixed at
 * construction, while subclasses supply the connect info to hand out, the blocking accept and
 * close.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

abstract class MatlabPoolAcceptor {
    private final MatlabPoolPeerInstance fInstance;

    MatlabPoolAcceptor(MatlabPoolPeerInstance instance) {
        fInstance = instance;
    }

    public MatlabPoolPeerInstance getLocalInstance() {
        return fInstance;
    }

    abstract ConnectInfo getInfoToConnect();

    abstract Connection activelyAccept() throws InterruptedException;

    abstract void close();
}
