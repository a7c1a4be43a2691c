/*
 * Passively accepts incoming pool connections and hands them out one at a time to whoever asks.
 * The constructor starts a PeerPassiveAcceptor whose handler pushes each new Connection onto the
 * front of a shared blocking deque. activelyAccept takes from the back of that deque, so
 * connections come out in the order they arrived. close stops the underlying acceptor.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

final class MatlabPoolServerSocketAcceptor extends MatlabPoolAcceptor
{
    //////////////
    // Instance //
    //////////////
    
    private final PeerPassiveAcceptor fPeerAcceptor;
    
    //
    // What connections get queued up in
    //
    private final BlockingDeque<Connection> fConnectionQueue = new LinkedBlockingDeque<Connection>();
    
    /**
     * Kept only for log and toString text; the superclass is given the same instance.
     */
    private final MatlabPoolPeerInstance fLocalPeer;
    
    MatlabPoolServerSocketAcceptor(final String name,
            final MatlabPoolPeerInstance localPeerInstance,
            final ServerSocketAcceptInfo acceptInfo)
    throws PeerMessagingException
    {
        super(localPeerInstance);
        fLocalPeer = localPeerInstance;
        final PeerPassiveAcceptor.ConnectionHandler connectionHandler =
                new MatlabpoolConnectionHandler(fConnectionQueue);
        // The acceptor is created, and starts accepting below, before the constructor returns, so
        // connections can be queued before any call to activelyAccept.
        fPeerAcceptor = new PeerPassiveAcceptor(name, localPeerInstance, acceptInfo);
        // The queue already exists at this point because field initializers run before the
        // constructor body, so the handler never sees a null deque.
        fPeerAcceptor.startAccepting(connectionHandler);
        Log.LOGGER.log(DistcompLevel.THREE, 
                "MatlabPoolServerSocketAcceptor (" + localPeerInstance + ") constructed.");
    }
    
    @Override
    ConnectInfo getInfoToConnect()
    {
        return fPeerAcceptor.getInfoToConnect();
    }
    
    @Override
    Connection activelyAccept()
    throws InterruptedException
    {
        try
        {
            // Wait up to 60 seconds for a remote connection
            return fConnectionQueue.pollLast(60000L, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException ex)
        {
            Log.LOGGER.log(DistcompLevel.TWO,
                    "MatlabPoolServerSocketAcceptor for " + fLocalPeer
                            + " interrupted during activelyAccept.", ex);
            // The interrupt is logged and then rethrown unchanged, so the caller still sees the
            // interruption.
            throw ex;
        }
    }
    
    @Override
    void close()
    {
        // Only the peer acceptor is closed; the queue itself is not touched.
        fPeerAcceptor.close();
    }
    
    @Override
    public String toString()
    {
        return "MatlabPoolServerSocketAcceptor{" +
                ", fLocalPeer=" + fLocalPeer +
                ", fPeerAcceptor=" + fPeerAcceptor +
                '}';
    }
    
    
    ///////////////////
    // Nested Classes
    ///////////////////
    
    private static final class MatlabpoolConnectionHandler implements PeerPassiveAcceptor.ConnectionHandler
    {
        private final BlockingDeque<Connection> fConnectionQueue;
        
        MatlabpoolConnectionHandler(final BlockingDeque<Connection> connectionQueue)
        {
            fConnectionQueue = connectionQueue;
        }
        
        public void newConnection(Connection connection)
        {
            // The deque is an unbounded LinkedBlockingDeque, so addFirst does not block the
            // acceptor's callback thread.
            fConnectionQueue.addFirst(connection);
        }
    }

}
