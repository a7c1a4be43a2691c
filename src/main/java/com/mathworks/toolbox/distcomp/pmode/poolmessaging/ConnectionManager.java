/*
 * Builds the connect side for a lab and the accept side for the client or for lab one, plus the
 * accept info the client accepts with. The runtime type of the connect or accept info passed in
 * picks the broker or the plain-socket variant. The result is wrapped in a Connector or Acceptor
 * handle that passes every call to the wrapped object and can be closed with try-with-resources.
 * createClientPeerInstance makes the client's identity, and createAcceptInfo stamps that
 * identity's group UUID into the accept info it builds. The builders log failures through
 * handleTrappedThrowable and rethrow them unchanged.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerClientInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.UUID;

public final class ConnectionManager {
    private ConnectionManager() {
    }

    /**
     * Closeable handle over a MatlabPoolAcceptor. Its private constructor means only the factory
     * methods below create it, and each call goes straight to the wrapped acceptor.
     */
    public final static class Acceptor implements AutoCloseable {
        private final MatlabPoolAcceptor fMatlabPoolAcceptor;

        private Acceptor(MatlabPoolAcceptor matlabPoolAcceptor) {
            fMatlabPoolAcceptor = matlabPoolAcceptor;
        }

        public ConnectInfo getInfoToConnect() {
            return fMatlabPoolAcceptor.getInfoToConnect();
        }

        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolAcceptor.getLocalInstance();
        }

        /**
         * Blocks for one incoming connection. With the brokered acceptor, a null result means the
         * accept failed and the failure was already logged.
         */
        public Connection activelyAccept() throws InterruptedException {
            return fMatlabPoolAcceptor.activelyAccept();
        }

        @Override
        public void close() {
            fMatlabPoolAcceptor.close();
        }

        @Override
        public String toString() {
            return "Acceptor{" + "fMatlabPoolAcceptor=" + fMatlabPoolAcceptor + '}';
        }
    }

    /**
     * Closeable handle over a MatlabPoolConnector that adds logging around connects. In the
     * brokered variant, activelyConnectTo finds its target through connect info registered earlier
     * with registerConnectInfo.
     */
    public final static class Connector implements AutoCloseable {
        private final MatlabPoolConnector fMatlabPoolConnector;

        private Connector(MatlabPoolConnector matlabPoolConnector) {
            fMatlabPoolConnector = matlabPoolConnector;
        }

        public void registerConnectInfo(ConnectInfo connectInfo, ProcessInstance processInstance) {
            fMatlabPoolConnector.registerConnectInfo(connectInfo, processInstance);
        }

        public Connection activelyConnectTo(ProcessInstance processInstance) throws PeerMessagingException,
                InterruptedException {
            // Logs the target and the result at level SIX. A PeerMessagingException or runtime
            // exception is also logged at level TWO and rethrown as is, while an
            // InterruptedException passes through without that log.
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + processInstance + ")");
                final Connection connection = fMatlabPoolConnector.activelyConnectTo(processInstance);
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo will return " + connection);
                return connection;
            } catch (PeerMessagingException | RuntimeException t) {
                handleTrappedThrowable(t);
                throw t;
            }
        }

        @Override
        public void close() {
            fMatlabPoolConnector.close();
        }

        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolConnector.getLocalInstance();
        }

        @Override
        public String toString() {
            return "Connector{" + "fMatlabPoolConnector=" + fMatlabPoolConnector + '}';
        }
    }

    /**
     * Builds a lab's connector. A fresh random UUID names the lab inside the group taken from
     * connectInfo, and connectInfo is registered under clientInstance so that a later
     * activelyConnectTo(clientInstance) reaches the client. For example, labIndex 2 of numLabs 4
     * with brokered connect info gets a MatlabPoolBrokeredConnector that carries hostname and
     * maxRetries.
     */
    public static Connector buildLabConnManager(int labIndex, int numLabs, int maxRetries, String hostname,
                                                ConnectInfo connectInfo, ProcessInstance clientInstance)
            throws PeerMessagingException {
        try {
            Log.LOGGER.log(DistcompLevel.SIX, "buildLabConnManager connectInfo is " + connectInfo);
            final UUID instanceUUID = UUID.randomUUID();
            final MatlabPoolPeerInstance localInstance = new MatlabPoolPeerInstance(connectInfo.getGroupUUID(),
                    instanceUUID, labIndex, numLabs);
            MatlabPoolConnector matlabPoolConnector = null;

            // Any type other than BrokeredSocketConnectInfo falls to the plain socket connector,
            // which is given only the local instance, so hostname and maxRetries do not reach it.
            if (connectInfo instanceof BrokeredSocketConnectInfo) {
                matlabPoolConnector = new MatlabPoolBrokeredConnector(localInstance, hostname,
                        connectInfo.getGroupUUID(), maxRetries);
            } else {
                matlabPoolConnector = new MatlabPoolSocketConnector(localInstance);
            }

            Connector connManager = new Connector(matlabPoolConnector);
            // Registration happens before the handle is returned, so the caller can connect to the
            // client right away.
            connManager.registerConnectInfo(connectInfo, clientInstance);
            return connManager;
        } catch (PeerMessagingException | RuntimeException t) {
            handleTrappedThrowable(t);
            throw t;
        }
    }

    /**
     * Lab one accepts on a server socket described by serverSocketAcceptInfo. Only a
     * PeerMessagingException gets the level TWO log here; runtime exceptions propagate without it.
     */
    public static Acceptor buildLabOneAcceptor(String hostname, MatlabPoolPeerInstance labOne,
                                               ServerSocketAcceptInfo serverSocketAcceptInfo) throws PeerMessagingException {
        Log.LOGGER.log(DistcompLevel.FIVE, "ConnectionManager.buildLabOneAcceptor()");
        try {
            final MatlabPoolServerSocketAcceptor matlabPoolServerSocketAcceptor = new MatlabPoolServerSocketAcceptor(
                    hostname, labOne, serverSocketAcceptInfo);
            return new Acceptor(matlabPoolServerSocketAcceptor);
        } catch (PeerMessagingException t) {
            handleTrappedThrowable(t);
            throw t;
        }
    }

    /**
     * Picks the acceptor from the accept info's runtime type: a BrokeredAcceptInfo gives a broker
     * acceptor, and a ServerSocketAcceptInfo gives a server-socket acceptor that also uses
     * hostname.
     */
    public static Acceptor buildClientConnManager(String hostname, MatlabPoolPeerInstance instance, AcceptInfo acceptInfo)
            throws PeerMessagingException, InterruptedException {
        Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager acceptInfo is " + acceptInfo);
        try {
            MatlabPoolAcceptor acceptor = null;
            if (acceptInfo instanceof BrokeredAcceptInfo) {
                final BrokeredAcceptInfo brokeredAcceptInfo = (BrokeredAcceptInfo) acceptInfo;
                acceptor = new MatlabPoolBrokeredAcceptor(instance, brokeredAcceptInfo);
            } else if (acceptInfo instanceof ServerSocketAcceptInfo) {
                final ServerSocketAcceptInfo serverSocketAcceptInfo = (ServerSocketAcceptInfo)acceptInfo;
                acceptor = new MatlabPoolServerSocketAcceptor(hostname, instance, serverSocketAcceptInfo);
            } else {
                // Any other type is rejected. A null acceptInfo reaches this branch too and throws
                // a NullPointerException from getClass() instead. Either way the catch below logs
                // the exception and rethrows it.
                throw new IllegalArgumentException("acceptInfo is a " + acceptInfo.getClass() +
                        ", not a " + BrokeredAcceptInfo.class.getSimpleName() + " or a " + ServerSocketAcceptInfo.class.getSimpleName());
            }
            return new Acceptor(acceptor);
        } catch (PeerMessagingException | InterruptedException | RuntimeException t) {
            handleTrappedThrowable(t);
            throw t;
        }
    }

    /**
     * The client's identity gets fresh group and instance UUIDs. Its group UUID is the one
     * createAcceptInfo writes into the accept info.
     */
    public static MatlabPoolPeerInstance createClientPeerInstance() {
        final UUID instanceUuid = UUID.randomUUID();
        final UUID groupUuid = UUID.randomUUID();
        return new MatlabPoolPeerInstance(groupUuid, instanceUuid, -1, -1);
    }

    /**
     * Class.forName loads and initializes the named class. A missing class, or a runtime failure
     * while loading, becomes an IllegalArgumentException that keeps the cause.
     */
    private static Class<? extends CommunicationGroup> communicationGroupClassForName(final String communicationGroupClassName) {
        try {
            @SuppressWarnings("unchecked") final Class<? extends CommunicationGroup> communicationGroupClass =
                    (Class<? extends CommunicationGroup>) Class.forName(communicationGroupClassName);
            return communicationGroupClass;
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new IllegalArgumentException("communicationGroupClassName -- " + communicationGroupClassName + " -- " +
                    "must be a class that implements " + CommunicationGroup.class.getSimpleName(), e);
        }
    }

    /**
     * A non-null brokerServerSocketConnectInfo selects the brokered form, which then needs a
     * non-null serverSocketAcceptInfo to serve as its template. Otherwise a plain server-socket
     * accept info is built from minLabs, maxLabs and queueSize.
     */
    public static AcceptInfo createAcceptInfo(MatlabPoolPeerInstance clientPeerInstance, String communicationGroupClassName,
                                              int minLabs, int maxLabs,
                                              int queueSize, ServerSocketConnectInfo brokerServerSocketConnectInfo,
                                              ServerSocketAcceptInfo serverSocketAcceptInfo, boolean isSSLEnabled,
                                              long retryIntervalMs, long leaseDurationMs, int maximumMessageSize) {
        final AcceptorSecurityDescription acceptorSecurityDescription;
        // With SSL on, the security description is derived from the client's group UUID plus a
        // fixed prefix; with SSL off it is the plain description.
        if (isSSLEnabled) {
            acceptorSecurityDescription = BrokeredAcceptorSSLSecurityDescription.createAcceptorSSLSecurityDescription(
                    clientPeerInstance.getGroupUuid(), "MATLABPOOL-");
        } else {
            acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        }
        if (brokerServerSocketConnectInfo != null) {
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager brokerServerSocketConnectInfo is " +
                    brokerServerSocketConnectInfo);
            final ServerSocketAcceptInfo serverSocketAcceptInfoToUse;
            // The retry interval doubles as the heartbeat interval, and the lease duration as the
            // heartbeat lease. For example, retryIntervalMs 1000 and leaseDurationMs 5000 give
            // BrokerClientInfo an interval of 1000 and a lease length of 5000.
            final long heartbeatIntervalMs = retryIntervalMs;
            final long heartbeatLeaseLengthMs = leaseDurationMs;
            // Long.MAX_VALUE leaves the accept timeout effectively without limit.
            final long acceptTimeoutMs = Long.MAX_VALUE;
            BrokerClientInfo brokerClientInfo;
            // The caller's serverSocketAcceptInfo acts as a template and is given the client's
            // group UUID, the chosen security description, the lease and the retry interval.
            final ServerSocketAcceptInfo brokeredAcceptInfoProvidedServerSocketAcceptInfo =
                    serverSocketAcceptInfo.createFromTemplate(
                            clientPeerInstance.getGroupUuid(),
                            acceptorSecurityDescription,
                            leaseDurationMs,
                            retryIntervalMs,
                            Long.MAX_VALUE);
            serverSocketAcceptInfoToUse = brokeredAcceptInfoProvidedServerSocketAcceptInfo;

            brokerClientInfo = new BrokerClientInfo(
                    brokerServerSocketConnectInfo,
                    heartbeatIntervalMs,
                    heartbeatLeaseLengthMs);

            // leaseDurationMs fills two consecutive arguments of createBrokeredAcceptInfo.
            return BrokeredAcceptInfo.createBrokeredAcceptInfo(
                    communicationGroupClassForName(communicationGroupClassName),
                    clientPeerInstance.getGroupUuid(),
                    brokerClientInfo,
                    leaseDurationMs,
                    leaseDurationMs,
                    acceptTimeoutMs,
                    maximumMessageSize,
                    serverSocketAcceptInfoToUse);
        } else {
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using new code path");

            final AcceptorPlainSecurityDescription informantionToCreateServerSideSecurityDescription =
                    new AcceptorPlainSecurityDescription();

            return ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                    communicationGroupClassForName(communicationGroupClassName),
                    clientPeerInstance.getGroupUuid(),
                    minLabs,
                    maxLabs,
                    0,
                    1 /* serverReuseAddressFlag */,
                    queueSize,
                    informantionToCreateServerSideSecurityDescription,
                    leaseDurationMs,
                    retryIntervalMs,
                    maximumMessageSize,
                    Long.MAX_VALUE);
        }
    }


    /**
     * Shorter overload that always builds the plain server-socket accept info, with the same
     * arguments as the non-broker branch of the overload above.
     */
    public static AcceptInfo createAcceptInfo(MatlabPoolPeerInstance clientPeerInstance, String communicationGroupClassName,
                                              int minLabs, int maxLabs,
                                              int queueSize,
                                              long retryIntervalMs, long leaseDurationMs, int maximumMessageSize) {

        final AcceptorPlainSecurityDescription informantionToCreateServerSideSecurityDescription = new AcceptorPlainSecurityDescription();

        return ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                communicationGroupClassForName(communicationGroupClassName),
                clientPeerInstance.getGroupUuid(),
                minLabs,
                maxLabs,
                0,
                1 /* serverReuseAddressFlag */,
                queueSize,
                informantionToCreateServerSideSecurityDescription,
                leaseDurationMs,
                retryIntervalMs,
                maximumMessageSize,
                Long.MAX_VALUE);

    }

    /**
     * Logs at level TWO with the throwable attached but does not rethrow, so each caller rethrows
     * the original itself.
     */
    private static void handleTrappedThrowable(Throwable t) {
        Log.LOGGER.log(DistcompLevel.TWO, "Throwable thrown to Matlab.", t);
    }
}
