/*
 * Runs the passive side of direct peer connections. The constructor binds a server channel at
 * once, so a constructed acceptor always holds a bound port. startAccepting starts a daemon thread
 * that blocks in accept and gives each new socket to its own daemon handshake thread. That thread
 * passes the finished Connection to the handler or closes the socket. getInfoToConnect publishes
 * the host name and bound port for PeerConnector, and close ends the accept loop by closing the
 * server channel.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Listens for peers: binds the first free port of the accept info's range on the named host,
 * and hands each connection whose handshake succeeds to a {@link ConnectionHandler}.
 */
public final class PeerPassiveAcceptor {

    /** Receives the connections that peers made and that passed the handshake. */
    public interface ConnectionHandler {
        /**
         * Called on that connection's own handshake thread, so calls for different peers may run
         * at the same time.
         */
        void newConnection(Connection connection);
    }

    private final String fName;
    private final Instance fLocalInstance;
    private final ServerSocketAcceptInfo fAcceptInfo;
    private final ServerSocketChannel fServerChannel;
    private final ConnectionFactory fConnectionFactory;

    public PeerPassiveAcceptor(final String name, final Instance localInstance, final ServerSocketAcceptInfo acceptInfo)
        throws PeerMessagingException {
        fName = name;
        fLocalInstance = localInstance;
        fAcceptInfo = acceptInfo;
        fConnectionFactory = acceptInfo.getAcceptorSecurityDescription().createConnectionFactoryForAcceptor();
        fServerChannel = bind(name, acceptInfo);
    }

    private static ServerSocketChannel bind(final String name, final ServerSocketAcceptInfo acceptInfo)
        throws PeerMessagingException {
        IOException lastFailure = null;
        // Ports start at min plus offset and advance by step up to max inclusive. With min 27000,
        // offset 1, step 2 and max 27006, the loop tries 27001, 27003 and 27005.
        for (int port = acceptInfo.getMinPort() + acceptInfo.getPortOffset(); port <= acceptInfo.getMaxPort();
             port += acceptInfo.getPortStep()) {
            ServerSocketChannel channel = null;
            try {
                channel = ServerSocketChannel.open();
                channel.bind(new InetSocketAddress(name, port), acceptInfo.getBacklog());
                return channel;
            } catch (IOException e) {
                lastFailure = e;
                // Closes the half-made channel before the next port is tried; a failure to close
                // is attached to the bind error as suppressed.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException closeFailure) {
                        e.addSuppressed(closeFailure);
                    }
                }
            }
        }
        // If min plus offset already exceeds max, no port is tried and lastFailure is still null,
        // so the exception has no cause.
        throw new PeerMessagingException("Unable to listen on " + name + " ports " + acceptInfo.getMinPort()
                                         + " to " + acceptInfo.getMaxPort(), lastFailure);
    }

    /**
     * Accepts on a thread of its own until {@link #close()}; each handshake runs on a thread of
     * its own too, so a slow peer holds up nobody else.
     */
    public void startAccepting(final ConnectionHandler handler) {
        final Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (fServerChannel.isOpen()) {
                    final SocketChannel channel;
                    try {
                        channel = fServerChannel.accept();
                    } catch (IOException e) {
                        // close makes the blocked accept throw while the channel is already
                        // closed, so only failures on a still-open channel are logged.
                        if (fServerChannel.isOpen()) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to accept on " + fServerChannel, e);
                        }
                        return;
                    }
                    // Returns as soon as the thread has started, so the loop can accept the next
                    // peer while this one shakes hands.
                    shakeHands(channel, handler);
                }
            }
        }, "PeerPassiveAcceptor " + fName);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void shakeHands(final SocketChannel channel, final ConnectionHandler handler) {
        final Thread handShaker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    channel.configureBlocking(false);
                    // false makes this side the acceptor in the handshake.
                    handler.newConnection(fConnectionFactory.createConnection(channel, fLocalInstance,
                                                                              fAcceptInfo, false));
                } catch (IOException | HandShake.HandShakeException e) {
                    // A failed handshake affects only this connection: it is logged, the socket is
                    // closed, and the handler never hears of it.
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Refused a connection from " + channel, e);
                    try {
                        channel.close();
                    } catch (IOException closeFailure) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to close " + channel, closeFailure);
                    }
                }
            }
        }, "PeerPassiveAcceptor handshake");
        handShaker.setDaemon(true);
        handShaker.start();
    }

    /**
     * @return what a peer needs to connect here: this host name, the bound port and the
     * connector's half of the security description.
     */
    public ConnectInfo getInfoToConnect() {
        // The port is read from the bound socket, so it reports whichever port in the range was
        // actually bound.
        return ServerSocketConnectInfo.createServerSocketConnectInfo(fAcceptInfo, fName, getPort());
    }

    private int getPort() {
        return fServerChannel.socket().getLocalPort();
    }

    public void close() {
        try {
            fServerChannel.close();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Failed to close " + fServerChannel, e);
        }
    }

    @Override
    public String toString() {
        return "PeerPassiveAcceptor{" + fName + ":" + getPort() + ", " + fLocalInstance + '}';
    }
}
