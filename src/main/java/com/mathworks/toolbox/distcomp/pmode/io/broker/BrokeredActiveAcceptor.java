/*
 * Plays the accepting side of a brokered connection. The connection factory is built once from the
 * accept info's security description and reused by every accept. Each activelyAcceptOnce call
 * opens a fresh socket to the broker and returns the one connection it yields. getInfoToConnect
 * sends connectors to the broker's address, not this host, with the matching connector security,
 * so both sides arrive at the broker under the same group UUID. No socket outlives a call, so
 * close has nothing to release.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

/**
 * Accepts peers through the connection broker: each accept meets one connecting peer there.
 */
public final class BrokeredActiveAcceptor {
    private final Instance fLocalInstance;
    private final BrokeredAcceptInfo fAcceptInfo;
    private final ConnectionFactory fConnectionFactory;

    private BrokeredActiveAcceptor(final Instance localInstance, final BrokeredAcceptInfo acceptInfo) {
        fLocalInstance = localInstance;
        fAcceptInfo = acceptInfo;
        // Built once here and shared by every accept, so all accepts use the same acceptor
        // security.
        fConnectionFactory = acceptInfo.getAcceptorSecurityDescription().createConnectionFactoryForAcceptor();
    }

    public static BrokeredActiveAcceptor createBrokeredActiveAcceptor(final Instance localInstance,
                                                                      final BrokeredAcceptInfo acceptInfo)
        throws PeerMessagingException, InterruptedException {
        return new BrokeredActiveAcceptor(localInstance, acceptInfo);
    }

    /**
     * @return where peers meet this acceptor: the broker, with this group's connector security.
     */
    public ConnectInfo getInfoToConnect() {
        final ServerSocketConnectInfo broker = fAcceptInfo.getBrokerClientInfo().getBrokerConnectInfo();
        // Uses the broker's address together with this acceptor's group, timing and attempt count.
        // The wrapper type tells connectors to go through Rendezvous instead of opening a direct
        // socket.
        return new BrokeredSocketConnectInfo(ServerSocketConnectInfo.createServerSocketConnectInfo(
            fAcceptInfo.getGroupImplementation(), broker.getSocketAddress(), fAcceptInfo.getGroupUUID(),
            fAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription(),
            fAcceptInfo.getJoinTimeLimit(), fAcceptInfo.getDeadline(), fAcceptInfo.getNumberOfAttempts()));
    }

    public Connection activelyAcceptOnce() throws PeerMessagingException {
        // Role ACCEPTING tells the broker which half of the pair this is. Rendezvous.meet returns
        // only after the factory has built the connection, handshake included.
        return Rendezvous.meet(fAcceptInfo.getBrokerClientInfo().getBrokerConnectInfo().getSocketAddress(),
                               Rendezvous.ACCEPTING, fAcceptInfo.getGroupUUID(), fConnectionFactory, fLocalInstance,
                               fAcceptInfo);
    }

    /**
     * Nothing is held open between accepts.
     */
    public void close() {
    }

    @Override
    public String toString() {
        return "BrokeredActiveAcceptor{" + fAcceptInfo.getLogString() + '}';
    }
}
