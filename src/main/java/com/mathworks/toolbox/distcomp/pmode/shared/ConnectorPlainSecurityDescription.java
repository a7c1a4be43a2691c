/*
 * Connector half of the plain security pairing: it builds a PlainConnectionFactory and reports
 * itself as not secure. It is stateless, so every instance equals every other and shares the
 * class's hash code.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * The connector's side of an unencrypted connection.
 */
public final class ConnectorPlainSecurityDescription implements ConnectorSecurityDescription, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public ConnectionFactory createConnectionFactoryForConnector() {
        return new PlainConnectionFactory();
    }

    @Override
    public boolean isSecure() {
        // A constant false, so callers testing this know the traffic is unencrypted.
        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ConnectorPlainSecurityDescription;
    }

    @Override
    public int hashCode() {
        return ConnectorPlainSecurityDescription.class.hashCode();
    }

    @Override
    public String toString() {
        return "ConnectorPlainSecurityDescription";
    }
}
