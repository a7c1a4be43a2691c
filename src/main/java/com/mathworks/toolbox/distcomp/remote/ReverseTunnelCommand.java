package com.mathworks.toolbox.distcomp.remote;

/**
 * Specification of a request to provision a reverse SSH tunnel.
 * 
 * In particular, local host (machine running MATLAB) listens for TCP connections to
 * {@code getRemoteHostBindAddress()}:{@code getRemoteHostPort()}, and
 * binds them to {@code getLocalHostBindAddress()}:{@code getLocalHostPort()}
 * address using SSH protocol.
 */
public final class ReverseTunnelCommand extends TunnelCommand {
    /**
     * Fixed so that serialized forms stay compatible.
     */
    private static final long serialVersionUID = -3563089729825437573L;
    
    /**
     * Creates a new instance;
     * @param localHostPort TCP port on the local host.
     * @param localHostBindAddress network interface address to bind to on local machine.
     * @param remoteHostPort the port bound to the {@code remoteHostBindAddress} on the remote host.
     * @param remoteHostBindAddress network interface address to bind to on the remote machine.
     * @throws NullPointerException if {@code remoteHostBindAddress} or {@code localHostBindAddress} is {@code null}.
     */
    public ReverseTunnelCommand(final int localHostPort, final String localHostBindAddress, final int remoteHostPort, final String remoteHostBindAddress) {
        super(localHostPort, localHostBindAddress, remoteHostPort, remoteHostBindAddress);
    }
    
    /**
     * Creates a new instance.  The remote host will bind {@code remoteHostPort}
     * only to localhost.
     * @param localHostPort TCP port on the local host.
     * @param remoteHostPort the port bound to localhost interface on the remote host.
     * @param localHostBindAddress network interface address to bind to on local machine.
     * @throws NullPointerException if {@code localHostBindAddress} is {@code null}.
     */
    public ReverseTunnelCommand(final int localHostPort, final int remoteHostPort, final String localHostBindAddress) {
        // The argument order differs from the four-argument constructor: here it is local port,
        // remote port, then local address. Both ports are ints, so swapping them still compiles.
        super(localHostPort, remoteHostPort, localHostBindAddress);
    }

    @Override
    public String getDirection() {
        return REVERSE;
    }
    
    @Override
    public String toString() {
        // For example, "Reverse-forward host:9000 to localhost:8080".
        return "Reverse-forward " + getRemoteHostBindAddress() + ":" + getRemoteHostPort() +
               " to " + getLocalHostBindAddress() + ":" + getLocalHostPort();
    }
}
