package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * This class attempts to start up the remote Windows Remote Execution Service, and then starts a distributed Peer
 * messaging session to that service.
 * This class communicates with {@link WindowsRemoteExecutionSession} to start up the remote service. It then
 * establishes a {@linkplain PeerSession} (Peer Messaging Layer) connection with the Windows RemoteExecutionService
 */
final class PeerSCMessageSession implements PeerMessageSession {

    // Parameter map used as input to work out what parameters to use when attempts to launch services on a remote host.
    private final ParameterMap fParameterMap;
    private final String fHostName;
    /**
     * One group UUID per session. It goes to the remote service at start and into both the connect
     * info and the client peer instance.
     */
    private final UUID fGroupUuid;
    private PeerSession fClientPeerSession = null;
    private Instance fRemotePeer = null;
    /**
     * Becomes true only once connectSession completes. connect() uses it to decide whether to tear
     * down.
     */
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);
    /**
     * Guards fWindowsRemoteExecutionSession and fIsWindowsServiceRunning between
     * startWindowsService and disconnect.
     */
    private Lock fWindowsServiceLock = new ReentrantLock();
    private boolean fIsWindowsServiceRunning = false;
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;


    PeerSCMessageSession(final String host, final ParameterMap parameterMap) {
        fHostName = host;
        fParameterMap = parameterMap;
        fGroupUuid = UUID.randomUUID();
    }

    /**
     * Start the Windows Remote Execution Service on the configured remote host, locating services on the port specified
     *
     * @param port port number of the remote execution service
     * @throws WindowsRemoteExecutionException thrown if the service fails to start on the remote host
     */
    private void startWindowsService(final int port) throws WindowsRemoteExecutionException {
        final File matlabRoot = new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));
        Log.LOGGER.finest(fHostName + ": Attempting to start on port:" + port + " matlabroot:" + matlabRoot);

        fWindowsServiceLock.lock();
        try {
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(fHostName,
                                                                               port,
                                                                               fGroupUuid,
                                                                               matlabRoot.toString(),
                                                                               5000L);

            fWindowsRemoteExecutionSession.start();
            Log.LOGGER.finest(fHostName + ": Started on port:" + port + " matlabroot:" + matlabRoot);
            // Set only after start() returns, so disconnect never stops a service whose start
            // threw.
            fIsWindowsServiceRunning = true;
        } finally {
            fWindowsServiceLock.unlock();
        }
    }

    /**
     * Set up local Peer Endpoint for use with a connection
     *
     * @param port port number of the remote execution service
     * @throws PeerSCCouldNotConnectException exception thrown if a connection to the remote Windows Remote Execution
     * Service cannot be established.
     */
    private void connectSession(final int port) throws PeerSCCouldNotConnectException {
        // A fresh peer UUID for every connection attempt.
        final UUID peerUuid = UUID.randomUUID();
        final PeerInstance clientPeerInstance = new PeerInstance(ProtocolId.WINSC, fGroupUuid, peerUuid);


        // The deadline is fixed once: a call at time t gets t + 60000 ms as its limit for the
        // whole connect.
        final long connectTimeoutInMs = 60000L;
        final long timeoutDeadlineMs = System.currentTimeMillis() + connectTimeoutInMs;
        final ServerSocketConnectInfo clientPeerConnectInfo =
            ServerSocketConnectInfo.createServerSocketConnectInfo(
                DirectCommunicationGroup.class,
                fHostName,
                port,
                fGroupUuid,
                new ConnectorPlainSecurityDescription(),
                connectTimeoutInMs,
                timeoutDeadlineMs,
                5);

        // Establish a connection to the remote peer.
        final PeerConnector connector = new PeerConnector();
        Connection connection;

        try {
            // Passed as the retry interval (100 ms) and the per-attempt timeout (10 s) within the
            // 60 s deadline above.
            final long retryTimesMs = 100L;
            final long attemptTimeoutMs = 10000L;
            connection = connector.activelyConnectTo(clientPeerConnectInfo, retryTimesMs, attemptTimeoutMs, clientPeerInstance);
            Log.LOGGER.finest(fHostName + ": connected via " + connection);
        } catch (PeerMessagingException e) {
            // After this throw, the finally block in connect() calls disconnect, which stops the
            // service started just before.
            throw new PeerSCCouldNotConnectException(fHostName, e);
        }

        // Recorded so the send methods can address the remote peer.
        fRemotePeer = connection.getRemoteInstance();
        // The client registers no dispatchers of its own. The session inherits the connection already
        // opened instead of dialling again.
        final Set<PeerDispatcher<? extends Message>> dispatchers = new HashSet<PeerDispatcher<? extends Message>>(); // Empty on the client peer
        final Set<Connection> connectionsToInheritFrom = new HashSet<Connection>();
        connectionsToInheritFrom.add(connection);

        fClientPeerSession = new PeerSession(clientPeerConnectInfo, clientPeerInstance, new PeerSessionFatalErrorHandler(),
                                             dispatchers, connectionsToInheritFrom);
        Log.LOGGER.finest(fHostName + ": set up dispatchers.");
        // Set last, so a failure anywhere above leaves it false and connect() tears down.
        fIsConnected.set(true);
    }


    /** Exception thrown when communication with the Windows Remote Execution Service cannot be established. */
    private static final class PeerSCCouldNotConnectException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;

        PeerSCCouldNotConnectException(String hostName, PeerMessagingException cause) {
            super(cause);
            fBaseMsgID = new remote.PeerSCCouldNotConnect(hostName);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    @Override
    public void connect() throws WindowsRemoteExecutionException, PeerSCCouldNotConnectException {
        try {
            final int port = fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
            startWindowsService(port);
            connectSession(port);
        } finally {
            // Runs on any exception, checked or not. Partial setup is undone and the original
            // exception still propagates.
            if (!fIsConnected.get()) {
                Log.LOGGER.finest(fHostName + ": did not connect.");
                disconnect();
            }
        }
    }

    @Override
    public boolean isConnected() {
        return fIsConnected.get();
    }

    @Override
    public void disconnect() {
        // Handles every stage of a partial connect: either part may be absent.
        if (fClientPeerSession != null) {
            fClientPeerSession.normalShutdown();
            Log.LOGGER.finest(fHostName + ": shut down client peer.");
        }

        fWindowsServiceLock.lock();
        try {
            // stop() runs only if start() succeeded. A stop failure is logged, not thrown, so
            // fIsConnected is still cleared.
            if (fWindowsRemoteExecutionSession != null && fIsWindowsServiceRunning) {
                try {
                    fWindowsRemoteExecutionSession.stop();
                    fIsWindowsServiceRunning = false;
                    Log.LOGGER.finest(fHostName + ": remote execution session stopped.");
                } catch (WindowsRemoteExecutionException e) {
                    Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", e);
                }
            }
        } finally {
            fWindowsServiceLock.unlock();
        }

        fIsConnected.set(false);
    }

    @Override
    public void sendCommandMessage(final RemoteExecutionCommandMessage msg, final MessageObserver observer) {
        // Valid only after a successful connect(). Before that, fClientPeerSession and fRemotePeer
        // are null.
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, msg, observer);
        Log.LOGGER.finest(fHostName + " was sent " + msg);
    }

    @Override
    public void sendMessage(final RemoteExecutionMessage msg) {
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, msg);
        Log.LOGGER.finest(fHostName + " was sent " + msg);
    }
}
