package com.mathworks.matlabserver.common.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Custom RMI client socket factory that always connects to the configured
 * public port of the given host, ignoring the port requested by RMI.
 */
public class MatlabClientGatewayRmiClientSocketFactory implements RMIClientSocketFactory, Serializable {

	/**
	 * Serializable because RMI ships the client socket factory to clients along with the stub.
	 */
	private static final long serialVersionUID = 1L;
	private final int publicPort;
	
	public MatlabClientGatewayRmiClientSocketFactory(int publicPort) {
		this.publicPort = publicPort;
	}
	
    /**
     * The port RMI asks for is ignored; every connection goes to publicPort on the requested host.
     */
    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
		return new Socket(host, this.publicPort);
	}
}
