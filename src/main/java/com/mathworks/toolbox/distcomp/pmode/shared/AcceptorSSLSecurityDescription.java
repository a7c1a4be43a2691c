/*
 * Holds the acceptor's SSL settings. Its own SSLContext and client-mode flag build the acceptor's
 * connection factory, and the certificate goes to the connector's description.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

public final class AcceptorSSLSecurityDescription implements AcceptorSecurityDescription {

	private final SSLContext             fAcceptorSSLContext;
	private final boolean                fAcceptorUseClientMode;
	private final Certificate        fCertificate;

	
	public AcceptorSSLSecurityDescription(SSLContext acceptorSSLContext, boolean acceptorUseClientMode, Certificate certificate) {
		fAcceptorSSLContext   = acceptorSSLContext;
		fAcceptorUseClientMode = acceptorUseClientMode;
		fCertificate      = certificate;
	}
	
	@Override
	public ConnectionFactory createConnectionFactoryForAcceptor() {
		return new SSLConnectionFactory(fAcceptorSSLContext, fAcceptorUseClientMode);
	}

	@Override
	public ConnectorSecurityDescription createConnectorSecurityDescription() {
		// Flipping the flag puts the two ends in opposite roles: an acceptor in client mode (true)
		// gives a connector with false.
		final boolean connectorUseClientMode = ! fAcceptorUseClientMode;
		return new ConnectorSSLSecurityDescription(fCertificate, connectorUseClientMode);
	}

	@Override
	public String toString() {
		
		final String certS;
		if (fCertificate != null) {
			// A non-null certificate must be an X509Certificate or this cast throws
			// ClassCastException.
			final X509Certificate x509cert = (X509Certificate)fCertificate;
			certS = x509cert.getSubjectX500Principal().toString();
		} else {
			certS = "not set";
		}
		return "AcceptorSSLSecurityDescription{" +
				"fAcceptorUseClientMode=" + fAcceptorUseClientMode +
				", fCertificate=" + certS + '}';
	}
	
}
