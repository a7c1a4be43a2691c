/*
 * Adapts a BrokeredActiveAcceptor to the MatlabPoolAcceptor contract. The constructor builds that
 * acceptor once from the local peer and a BrokeredAcceptInfo, and a failure there propagates.
 * Connect info and close go straight to it, and each activelyAccept call asks it for exactly one
 * connection.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

final class MatlabPoolBrokeredAcceptor extends MatlabPoolAcceptor {
    private final BrokeredActiveAcceptor fBrokeredActiveAcceptor;
    private MatlabPoolPeerInstance fLocalPeer;


    MatlabPoolBrokeredAcceptor(MatlabPoolPeerInstance matlabPoolPeerInstance, BrokeredAcceptInfo acceptInfo) throws PeerMessagingException, InterruptedException {
        super(matlabPoolPeerInstance);
        fLocalPeer = matlabPoolPeerInstance;
        fBrokeredActiveAcceptor = BrokeredActiveAcceptor.createBrokeredActiveAcceptor(matlabPoolPeerInstance, acceptInfo);
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fLocalPeer + ") constructed.");
    }

    ConnectInfo getInfoToConnect() {
        return fBrokeredActiveAcceptor.getInfoToConnect();
    }

    /**
     * Declares no InterruptedException although the base method does; the only checked exception
     * the broker call throws here is PeerMessagingException.
     */
    Connection activelyAccept() {
        try {
            final Connection connection = fBrokeredActiveAcceptor.activelyAcceptOnce();
            return connection;
        } catch (PeerMessagingException e) {
            Log.LOGGER.log(DistcompLevel.THREE, "activelyAccept() caught " + e.getMessage(), e);
            return null;
        }
    }

    void close() {
        fBrokeredActiveAcceptor.close();
    }

    @Override
    public String toString() {
        return "MatlabPoolBrokeredAcceptor{" + ", " +
                "fLocalPeer=" + this.fLocalPeer + ", " +
                "fBrokeredActiveAcceptor=" + fBrokeredActiveAcceptor +
                '}';
    }
}
