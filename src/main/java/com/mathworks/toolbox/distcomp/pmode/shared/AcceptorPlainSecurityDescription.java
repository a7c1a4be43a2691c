/*
 * Describes plain, unencrypted connections for the acceptor and derives the matching connector
 * description. All instances are equal and share one hash code, because the class holds no state.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * Unencrypted connections: the acceptor and the connector both use plain socket channels.
 */
public final class AcceptorPlainSecurityDescription implements AcceptorSecurityDescription, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        return new PlainConnectionFactory();
    }

    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        // Pairs with ConnectorPlainSecurityDescription, whose factory is also a
        // PlainConnectionFactory, so both ends speak plain.
        return new ConnectorPlainSecurityDescription();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AcceptorPlainSecurityDescription;
    }

    @Override
    public int hashCode() {
        return AcceptorPlainSecurityDescription.class.hashCode();
    }

    @Override
    public String toString() {
        return "AcceptorPlainSecurityDescription";
    }
}
