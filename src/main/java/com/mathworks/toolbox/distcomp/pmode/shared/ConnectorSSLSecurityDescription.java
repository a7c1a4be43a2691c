/*
 * Serializable SSL settings sent to the connector: the acceptor's certificate and the connector's
 * client-mode flag. At the connector it builds a client SSLContext from that certificate through
 * SSLContextFactory and wraps the context in an SSLConnectionFactory with the flag. Equality and
 * hashing cover both fields.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

public final class ConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable {
    
	private static final long serialVersionUID = 6330170517391795894L;
	
	private final boolean fConnectorUseClientMode;
	private final Certificate fCertificate;

    public ConnectorSSLSecurityDescription(final Certificate certificate, final boolean connectorUseClientMode) {
		fCertificate = certificate;
		fConnectorUseClientMode = connectorUseClientMode;
	}
    
    @Override
	public SSLConnectionFactory createConnectionFactoryForConnector() {
		final SSLContextFactory sslContextFactory = new SSLContextFactory();
		final SSLContext clientSSLContext = sslContextFactory.createClientSSLContext(fCertificate);
		return new SSLConnectionFactory(clientSSLContext, fConnectorUseClientMode);
	}

	@Override
	public boolean isSecure() {
		// Returns true in every case, since the factory it builds is an SSLConnectionFactory.
		return true;
	}

	@Override
	public boolean equals(final Object obj) {
	    if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ConnectorSSLSecurityDescription other = (ConnectorSSLSecurityDescription)obj;
        if(this.fConnectorUseClientMode != other.fConnectorUseClientMode) {
            return false;
        }
        // This call needs a non-null certificate; with null, equals and hashCode throw
        // NullPointerException, while toString prints null.
        if(! this.fCertificate.equals(other.fCertificate)) {
            return false;
        }
        return true;
	}

	@Override
	public int hashCode() {
        int result;
        // Example: client mode true starts the result at 1, so the result is 31 plus the
        // certificate's hash.
        result = fConnectorUseClientMode ? 1 : 0;
        result = 31 * result + fCertificate.hashCode();
        return result;
	}

	@Override
    public String toString() {
	    final String certS;
	    if(fCertificate == null) {
	        certS = "null";
	    } else {
	        final X509Certificate x509cert = (X509Certificate)fCertificate;
	        certS = x509cert.getSubjectX500Principal().toString();
	    }
        return "ConnectorSSLSecurityDescription{" +
                "fConnectorUseClientMode=" + fConnectorUseClientMode +
                ", fCertificate=" + certS + '}';
    }
	
}
