/*
 * Builds TLSv1.2-only SSLContext objects through TLSContext: a server context whose key managers
 * come from a key store and password, and client contexts that trust either a given trust store or
 * a single certificate. The single-certificate overload puts that certificate into a fresh empty
 * store from KeyStoreFactory and hands it to the trust-store overload. Every checked security
 * failure is wrapped in FatalSecurityException with a message naming the failed step.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.util.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class SSLContextFactory
{
    private static final String TRUST_MANAGER_ALGORITHM = "SunX509";

    public SSLContext createServerSSLContext(KeyStore keyStore, char[] password) {
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
            // password must unlock the private-key entries in keyStore; the resulting key managers
            // supply the server's own credentials during the handshake.
            keyManagerFactory.init(keyStore, password);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            SecureRandom random = null;
            // Null trust managers and a null random source make SSLContext.init fall back to the
            // installed provider defaults.
            TrustManager[] trustManagers = null;

            SSLContext ctx = TLSContext.getInstance();
            ctx.init(keyManagers, trustManagers, random);

            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Server SSL Context created");

            return ctx;
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException("Failed to create server SSL context", e);
        }
    }

    public SSLContext createClientSSLContext(KeyStore trustStore) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
            trustManagerFactory.init(trustStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // With no key managers, the client has no certificate of its own to present.
            KeyManager[]   keyManagers = null;
            SecureRandom       random  = null;

            SSLContext ctx = TLSContext.getInstance();
            ctx.init(keyManagers, trustManagers, random);

            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Client SSL Context created");

            return ctx;
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException("Failed to create client SSL context", e);
        }
    }

    public SSLContext createClientSSLContext(Certificate certificate)
    {
        KeyStore trustStore = new KeyStoreFactory().createKeyStore();
        try {
            // A fixed alias is enough because the store holds only this one certificate.
            trustStore.setCertificateEntry("Certificate", certificate);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException("Failed to set certificate entry in trust store", e);
        }
        return createClientSSLContext(trustStore);
    }
}
