package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * An interface for defining specific behavior (e.g. provided services) needed to create a connection from a connector.
 * Implementors of this interface do not contain security resources such as an SSLEngine 
 * but they do offer factory methods to create connection factories that will create SSLEngines.
 */
public interface ConnectorSecurityDescription {

        /**
         * The connection established by this factory is likely to be used to send an event from the connector to the acceptor side.
         * @return A factory for creating communication connections exclusively from the connector side. 
         * The {@link javax.net.ssl.SSLEngine#setUseClientMode(boolean)} will already 
         * have been called to set the machine somewhere between the client and server type.
         * @see javax.net.ssl.SSLEngine#setUseClientMode(boolean).
         */
	ConnectionFactory createConnectionFactoryForConnector();

	/**
	 * @return true if using an encrypted SSLEngine.
	 */
	boolean isSecure();
}
