/*
 * Wraps each KeyStoreException from ClientCertificateStore's keystore calls; the constructor is
 * package-private.
 */
package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.util.security.FatalSecurityException;

public final class ClientCertificateStoreException extends FatalSecurityException {

    ClientCertificateStoreException(final Throwable exception) {
        super(exception);
    }
    
}
