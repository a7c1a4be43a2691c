/*
 * Makes the connector side of a direct peer connection. Each attempt opens a fresh channel,
 * connects with a per-attempt timeout, switches to non-blocking and lets the connector factory
 * from the connect info's security description do the handshake. A failed attempt closes its
 * channel, sleeps retryMillis and tries again until the deadline. The deadline is the connect
 * info's own or, if it has none, now plus the join time limit.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Connects to a peer that is listening with a {@link PeerPassiveAcceptor}: opens a socket to the
 * address in the connect info and shakes hands over it, trying again until the connect info's
 * deadline.
 */
public final class PeerConnector {
    /**
     * Pause between failed attempts in the two-argument overload.
     */
    private static final long DEFAULT_RETRY_MILLIS = 100;

    /**
     * Each attempt may take the connect info's join time limit shared among its attempts.
     */
    public Connection activelyConnectTo(final ServerSocketConnectInfo connectInfo, final Instance localInstance)
        throws PeerMessagingException {
        // Example: a join time limit of 30000 ms over 3 attempts gives each socket connect 10000
        // ms.
        return activelyConnectTo(connectInfo, DEFAULT_RETRY_MILLIS,
                                 connectInfo.getJoinTimeLimit() / connectInfo.getNumberOfAttempts(), localInstance);
    }

    public Connection activelyConnectTo(final ServerSocketConnectInfo connectInfo, final long retryMillis,
                                        final long attemptTimeoutMillis, final Instance localInstance)
        throws PeerMessagingException {
        // Fixed once before the loop, so sleeps and slow attempts all count against the same
        // deadline.
        final long deadline = connectInfo.getDeadline() == JoinInfo.NO_DEADLINE
            ? System.currentTimeMillis() + connectInfo.getJoinTimeLimit()
            : connectInfo.getDeadline();
        Exception lastFailure = null;
        // The do-while makes at least one attempt even if the deadline has already passed.
        do {
            SocketChannel channel = null;
            try {
                channel = SocketChannel.open();
                // Socket.connect treats a timeout of 0 as waiting forever, so the timeout is held
                // at 1 ms or more.
                channel.socket().connect(connectInfo.getSocketAddress(), (int) Math.max(1, attemptTimeoutMillis));
                channel.configureBlocking(false);
                final Connection connection = connectInfo.getConnectorSecurityDescription()
                    .createConnectionFactoryForConnector()
                    .createConnection(channel, localInstance, connectInfo, true);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Connected " + connection.getLogString());
                return connection;
            } catch (IOException | HandShake.HandShakeException e) {
                lastFailure = e;
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Attempt to connect to " + connectInfo.getLogString() + " failed", e);
                // The channel may be null if the open failed; closeQuietly allows that and only
                // logs close errors.
                closeQuietly(channel);
            }
            try {
                Thread.sleep(retryMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting the exception, so callers up the
                // stack still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new PeerMessagingException("Interrupted while connecting to " + connectInfo.getLogString(), e);
            }
        } while (System.currentTimeMillis() < deadline);
        // The cause is the last attempt's failure; earlier failures were only logged.
        throw new PeerMessagingException("Unable to connect to " + connectInfo.getLogString(), lastFailure);
    }

    private static void closeQuietly(final SocketChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to close " + channel, e);
            }
        }
    }

    @Override
    public String toString() {
        return "PeerConnector";
    }
}
