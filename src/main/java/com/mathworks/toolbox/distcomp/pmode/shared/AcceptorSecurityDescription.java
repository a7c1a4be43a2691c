package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Produces the acceptor's connection factory and the connector description that is sent to the
 * other side.
 */
public interface AcceptorSecurityDescription {
	
	/**
	 * The connection established by this factory is then used by the acceptor side to communicate with the connector side.
	 * @return A factory for creating communication connections exclusively from the acceptor side. 
	 * The {@link javax.net.ssl.SSLEngine#setUseClientMode(boolean)} will already 
	 * have been called to set the machine somewhere between the client and server type. 
	 * @see javax.net.ssl.SSLEngine#setUseClientMode(boolean)
	 */
	ConnectionFactory createConnectionFactoryForAcceptor();

	/**
	 * @return information about security that is sent to the connector so the connector can establish connections.
	 */
	ConnectorSecurityDescription createConnectorSecurityDescription();
}
