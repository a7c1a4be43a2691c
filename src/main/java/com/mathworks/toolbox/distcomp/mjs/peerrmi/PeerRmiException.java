/*
 * Extends RemoteException, so callers that already handle RMI failures also catch failed pool
 * calls; it carries a message and, optionally, a cause.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.rmi.RemoteException;

/**
 * A method call to an object of another process of the pool that did not come back.
 */
public class PeerRmiException extends RemoteException {

    private static final long serialVersionUID = 1L;

    public PeerRmiException(final String message) {
        super(message);
    }

    public PeerRmiException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
