package com.mathworks.toolbox.distcomp.remote;

/**
 * A forward tunnel command is a tunnel where the listener is on the local hostname's interface.
 */
public final class ForwardTunnelCommand extends TunnelCommand {

    private static final long serialVersionUID = 3471005175636151532L;

    /**
     * Creates a command that will request a forward tunnel from the specified local host interface
     * and port to the specified remote host address and port.
     *
     * @param localHostPort            the port to listen on, on the local host
     * @param localHostBindAddress     the interface on the local machine to bind to
     * @param remoteHostPort           the port that will be connected to, on the remote host
     * @param remoteHostBindAddress    the remote address to connect to
     */
    public ForwardTunnelCommand(final int localHostPort, final String localHostBindAddress, final int remoteHostPort, final String remoteHostBindAddress) {
        super(localHostPort, localHostBindAddress, remoteHostPort, remoteHostBindAddress);
    }

    /**
     * Creates a command that will request a forward tunnel from the specified local host port to
     * the specified remote host port on the specified remote host address.
     *
     * @param localHostPort            the port to listen on, on the local host
     * @param remoteHostPort           the port that will be connected to, on the remote host
     * @param remoteHostBindAddress    the remote address to connect to
     */
    public ForwardTunnelCommand(final int localHostPort, final int remoteHostPort, final String remoteHostBindAddress) {
        super(localHostPort, remoteHostPort, remoteHostBindAddress);
    }

    @Override
    public String getDirection() {
        return TunnelCommand.FORWARD;
    }

    @Override
    public String toString() {
        // For example, port 5000 on localhost forwarded to port 22 on node1 prints "Forward
        // localhost:5000 to node1:22".
        return "Forward " + getLocalHostBindAddress() + ":" + getLocalHostPort() + " to " + getRemoteHostBindAddress() + ":" + getRemoteHostPort();
    }

}
