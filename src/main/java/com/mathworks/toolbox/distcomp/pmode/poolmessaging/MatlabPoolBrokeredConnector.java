/*
 * Connects the local peer to other process instances through a BrokeredConnector, using connect
 * info registered per instance beforehand. registerConnectInfo stores each instance's connect info
 * in a map, rewriting the client's server-socket address when an override host is set in the
 * environment. activelyConnectTo looks the instance up and hands brokered connect info, together
 * with the hostname given at construction, to the broker connector. The map is the only state that
 * changes after construction, and a later registration for the same instance replaces the earlier
 * one.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredConnector;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class MatlabPoolBrokeredConnector extends MatlabPoolConnector {
    private final BrokeredConnector fBrokeredConnector;
    private final MatlabPoolPeerInstance fLocalPeer;
    private final String fHostname;
    /**
     * Keyed by process instance, so lookups depend on the keys' equals and hashCode.
     * registerConnectInfo writes it and activelyConnectTo reads it.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;
    private final UUID fGroupUUID;

    MatlabPoolBrokeredConnector(MatlabPoolPeerInstance matlabPoolPeerInstance, String hostname, UUID groupUUID,
                                int maxRetries) throws PeerMessagingException {
        super(matlabPoolPeerInstance);
        fLocalPeer = matlabPoolPeerInstance;
        fGroupUUID = groupUUID;
        fHostname = hostname;
        // maxRetries goes only to the broker connector; this class never retries a connect itself.
        fBrokeredConnector = new BrokeredConnector(matlabPoolPeerInstance, maxRetries);
        fProcessInstancesToConnectInfos = new HashMap<>();

        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fGroupUUID + ") constructed.");
    }

    void registerConnectInfo(ConnectInfo connectInfo, ProcessInstance processInstance) {
        final ProcessInstance clientInstance = ProcessInstance.getClientInstance();
        // The override applies only when the target is the client instance,
        // MDCE_OVERRIDE_CLIENT_HOST is set and non-empty, and the connect info is a
        // ServerSocketConnectInfo with a socket address; otherwise the info is stored unchanged.
        final String clientHostnameOverride = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // if we were told which hostname to send to the workers then override
        // the machine destination with it
        if (processInstance.equals(clientInstance) && (clientHostnameOverride != null) &&
                (!clientHostnameOverride.isEmpty()) && (connectInfo instanceof ServerSocketConnectInfo) &&
                (((ServerSocketConnectInfo) connectInfo).getSocketAddress() != null)) {

            final ServerSocketConnectInfo serverSocketConnectInfo = (ServerSocketConnectInfo) connectInfo;

            final InetSocketAddress currentAddress = serverSocketConnectInfo.getSocketAddress();
            Log.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: " + clientHostnameOverride +
                    " to override " + currentAddress);
            // Only the host changes. A stored address on port 27350 with override host H becomes
            // H:27350, and the InetSocketAddress constructor tries to resolve H, leaving it
            // unresolved if that fails.
            final InetSocketAddress overrideAddress = new InetSocketAddress(clientHostnameOverride, currentAddress
                    .getPort());
            final ServerSocketConnectInfo newConnectInfo = serverSocketConnectInfo.createCopyReplaceSocket
                    (overrideAddress);
            // Stored under clientInstance, which equals processInstance in this branch, so a later
            // activelyConnectTo(clientInstance) uses the rewritten info.
            fProcessInstancesToConnectInfos.put(clientInstance, newConnectInfo);
        } else {
            fProcessInstancesToConnectInfos.put(processInstance, connectInfo);
        }
    }

    Connection activelyConnectTo(ProcessInstance processInstance)
            throws InterruptedException, PeerMessagingException {
        if (fProcessInstancesToConnectInfos.containsKey(processInstance)) {
            final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(processInstance);
            // Only brokered connect info can be used to connect; any other registered type gets an
            // IllegalArgumentException.
            if (connectInfo instanceof BrokeredSocketConnectInfo) {
                final BrokeredSocketConnectInfo brokeredSocketConnectInfo = (BrokeredSocketConnectInfo) connectInfo;
                final Connection connection = fBrokeredConnector.activelyConnectTo(brokeredSocketConnectInfo, fHostname);
                return connection;
            } else {
                throw new IllegalArgumentException("Does not understand how to connect using a " + connectInfo
                        .getClass());
            }
        } else {
            // For an unregistered instance, enabled assertions raise an AssertionError naming it;
            // otherwise the method returns null.
            assert false : "No address for: " + processInstance;
            return null;
        }
    }

    void close() {
    }

    @Override
    public String toString() {
        return "MatlabPoolBrokeredConnector{" + ", " +
                "fBrokeredConnector=" + this.fBrokeredConnector + ", " +
                "fLocalPeer=" + this.fLocalPeer + ", " +
                "fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() + ", " +
                "fGroupUUID=" + fGroupUUID +
                '}';
    }
}
