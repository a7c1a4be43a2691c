/*
 * Opens SSH port-forwarding tunnels as the "jschtunnel" protocol. execute() opens a session of its
 * own with JSchSessionLeaseSource.createSession(), not through the lease source. It then sets up
 * forward or reverse forwarding on that session and returns a TunnelFuture that owns it. The
 * tunnel lasts exactly as long as the session stays connected: cancel() disconnects it, and
 * awaitEnd() polls every 500 ms until it has gone.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.RequestedPortException;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

/**
 * Opens SSH tunnels with JSch. Each tunnel has an SSH session of its own, which lasts as long as
 * the tunnel.
 */
public final class JSchTunneler implements Protocol {

    private static final String PROTOCOL_NAME = "jschtunnel";
    private static final String PROTOCOL_TYPE = "ssh-tunnel";

    // How often a tunnel's future looks whether its session has ended.
    private static final long POLL_MILLIS = 500L;

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public ParameterSet getParameterSet() {
        return SshParameter.SSH_PARAMETER_SET;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return TunnelCommand.class;
    }

    /**
     * A forward tunnel listens on the local bind address and port and connects, from the host, to
     * the remote bind address and port; a reverse tunnel listens on the host's side and connects,
     * from here, to the local side.
     *
     * @return a future that runs until the tunnel is cancelled or its session ends.
     */
    @Override
    public Future execute(final Command command, final String host, final ParameterMap parameters)
        throws DispatchException {
        // The map is checked before any session is opened.
        parameters.checkParameters(getParameterSet());
        final TunnelCommand tunnel = (TunnelCommand) command;
        final String logIDString = tunnel + " via " + host;

        final Session session;
        try {
            // This session is not shared, so disconnecting it closes only this tunnel.
            session = JSchSessionLeaseSource.createSession(host, parameters);
        } catch (JSchException e) {
            throw new CreateTunnelSessionException(logIDString, e);
        }
        try {
            // Any direction other than REVERSE sets up a forward tunnel.
            if (TunnelCommand.REVERSE.equals(tunnel.getDirection())) {
                session.setPortForwardingR(tunnel.getRemoteHostBindAddress(), tunnel.getRemoteHostPort(),
                                           tunnel.getLocalHostBindAddress(), tunnel.getLocalHostPort());
            } else {
                // setPortForwardingL returns the local port that was actually bound; when 0 was
                // requested, this is the port that was picked.
                final int port = session.setPortForwardingL(tunnel.getLocalHostBindAddress(), tunnel.getLocalHostPort(),
                                                            tunnel.getRemoteHostBindAddress(), tunnel.getRemoteHostPort());
                // Port 0 asks for any free port.
                if (tunnel.getLocalHostPort() != 0 && port != tunnel.getLocalHostPort()) {
                    // For example, asking for 8080 and getting 8080 passes, and asking for 0 and
                    // getting 51234 passes. Asking for 8080 and getting any other port closes the
                    // session and throws.
                    session.disconnect();
                    throw new RequestedPortException(port, tunnel.getLocalHostPort());
                }
            }
        } catch (JSchException e) {
            // No future owns the session yet, so any forwarding failure disconnects it here.
            session.disconnect();
            throw new CouldNotConnectJSchChannelException(logIDString, e);
        }
        Logger.LOGGER.fine(logIDString + " opened");
        // From here on the future alone disconnects the session.
        return new TunnelFuture(session, logIDString);
    }

    /**
     * There is no lease here: the future holds the session directly, and ending the session ends
     * every forwarding on it.
     */
    private static final class TunnelFuture implements Future {
        private final Session fSession;
        private final String fLogIDString;

        TunnelFuture(final Session session, final String logIDString) {
            fSession = session;
            fLogIDString = logIDString;
        }

        @Override
        public void cancel() {
            fSession.disconnect();
            Logger.LOGGER.fine(fLogIDString + " closed");
        }

        @Override
        public boolean isRunning() {
            // Also turns false when the server or the network drops the session, not only after
            // cancel().
            return fSession.isConnected();
        }

        @Override
        public void awaitEnd() throws InterruptedException {
            // Returns once the session is no longer connected, whatever ended it.
            while (isRunning()) {
                Thread.sleep(POLL_MILLIS);
            }
        }
    }
}
