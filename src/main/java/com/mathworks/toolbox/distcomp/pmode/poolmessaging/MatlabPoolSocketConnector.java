package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ConnectInfo per process instance. An instance must be registered before
 * activelyConnectTo can reach it.
 */
final class MatlabPoolSocketConnector extends MatlabPoolConnector
{
    //////////////
    // Instance //
    //////////////
    
    private final PeerConnector fPeerConnector;
    private final MatlabPoolPeerInstance fLocalPeer;
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;
    
    MatlabPoolSocketConnector(final MatlabPoolPeerInstance localPeerInstance)
    throws PeerMessagingException
    {
        super(localPeerInstance);
        fLocalPeer = localPeerInstance;
        fPeerConnector = new PeerConnector();
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();
        Log.LOGGER.log(DistcompLevel.THREE,
                "ConnectionManager (" + localPeerInstance + ") constructed.");
    }
    
    /**
     * Nothing is released here. Connections returned by activelyConnectTo are not tracked by this
     * class.
     */
    @Override
    void close()
    {
    }
    
    @Override
    void registerConnectInfo(ConnectInfo address, ProcessInstance processInstance)
    {
        ProcessInstance clientProcessInstance = ProcessInstance.getClientInstance();
        final String overrideHostname = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // The override applies only when all of these hold: the registered process is the client,
        // MDCE_OVERRIDE_CLIENT_HOST is set and non-empty, and the info is a server socket with an
        // address. An empty value counts as unset.
        if (  processInstance.equals(clientProcessInstance) &&
                overrideHostname != null && !overrideHostname.isEmpty() &&
                address instanceof ServerSocketConnectInfo &&
                ((ServerSocketConnectInfo)address).getSocketAddress() != null ) 
        {
          ServerSocketConnectInfo originalInfo = (ServerSocketConnectInfo)address;
          InetSocketAddress originalAddress = originalInfo.getSocketAddress();
          Log.LOGGER.log(DistcompLevel.THREE, 
              "Using overriding client hostname: " + overrideHostname + " to override " + originalAddress);
          // The port is kept and only the host is swapped. For example, hostA:27350 with override
          // "hostB" becomes hostB:27350. The InetSocketAddress constructor tries to resolve the
          // name and leaves it unresolved if that fails.
          InetSocketAddress overrideAddress = new InetSocketAddress(overrideHostname, originalAddress.getPort());
          ConnectorPlainSecurityDescription secDesc = new ConnectorPlainSecurityDescription();
          // The copy also takes a plain security description in place of the original one.
          ConnectInfo newAddress = originalInfo.createCopyReplaceSocket(overrideAddress).
                  createCopyReplaceSecurityDescription(secDesc);
          // This key equals processInstance, since the condition above checked them for equality.
          fProcessInstancesToConnectInfos.put(clientProcessInstance, newAddress);
        }
        else {
          // A later registration for the same process replaces the earlier entry.
          fProcessInstancesToConnectInfos.put(processInstance, address);
        }
    }

    /**
     * Actively attempt to connect to a process instance, and return a connection to the remote
     * side. 
     * This will be, for example, a ServerSocket connect. Session details will not happen at this
     * juncture.
     *
     * The processInstance must already have been registered
     * 
     * This relies on the remote side to be sitting, waiting for a connection.
     * @param processInstance A remote instance which is to be connected to.
     * @return A newly established connection between localInstance and remoteInstance.
     * @throws PeerMessagingException If a low-level exception stops the
     * connection from being established.
     */
    @Override
    Connection activelyConnectTo(final ProcessInstance processInstance)
    throws PeerMessagingException
    {
        // For an unregistered instance the assert fires when assertions are enabled. Otherwise the
        // method returns null, so callers must handle null.
        if (!fProcessInstancesToConnectInfos.containsKey(processInstance))
        {
            assert false : "No address for: " + processInstance;
            return null;
        }
        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(processInstance);
        if (connectInfo instanceof ServerSocketConnectInfo)
        {
            ServerSocketConnectInfo ssConnect = (ServerSocketConnectInfo) connectInfo;
            return fPeerConnector.activelyConnectTo(ssConnect, fLocalPeer);
        }
        // Only ServerSocketConnectInfo can be connected. Any other registered type fails here at
        // connect time rather than at registration.
        throw new IllegalArgumentException(
                "Does not understand how to connect using a " + connectInfo.getClass());
    }

    
    @Override
    public String toString()
    {
        return "MatlabPoolSocketConnector{" +
                ", fPeerConnector=" + fPeerConnector +
                ", fLocalPeer=" + fLocalPeer +
                ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
                '}';
    }
}
