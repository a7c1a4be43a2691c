/*
 * Loads a keystore from a path and password taken from system properties, and builds server SSL
 * contexts from it. getInstance creates the single instance lazily, and the constructor loads the
 * keystore at once. A missing property or an unreadable file therefore fails the first getInstance
 * call with a SharedSecretException. The keystore password also serves as the key password and is
 * read from its property again on each createServerSSLContext call. Callers can also fetch the
 * certificate stored under a fixed alias.
 */
package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * Holds the shared secret keystore used to create the server SSL context.
 */
public final class SharedSecret {

    private static final String SHARED_SECRET_ALIAS = "SHARED_SECRET";
    /**
     * Sentinel default for the primary path property: getting it back means that property is
     * absent, which switches the lookup to the default-path property.
     */
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = 
        "KEYSTORE_PATH_NOT_SPECIFIED";
    
    private static SharedSecret sINSTANCE;
    
    public static SharedSecret getInstance() {
        if(sINSTANCE == null) {
            sINSTANCE = new SharedSecret();
        }
        return sINSTANCE;
    }
    
    private final KeyStore fKeyStore;
    
    private SharedSecret() {
        fKeyStore = loadSharedSecret();
    }
    
    public SSLContext createServerSSLContext() {
        final SSLContextFactory factory = new SSLContextFactory();
        return factory.createServerSSLContext(getKeyStore(), getKeyPassword());
    }

    private KeyStore getKeyStore() {
        return fKeyStore;
    }
    
    /**
     * Returns the same property value as the keystore password, so the SSL context factory gets
     * the keystore password as the key password.
     */
    private char[] getKeyPassword() {
        return getPasswordFromProperties();
    }

    /**
     * Returns the certificate stored in the shared secret keystore under the
     * shared secret alias.
     */
    public Certificate getSharedSecretCertificate() {
        try {
            // A missing alias is reported as an error instead of passing on the null that
            // KeyStore.getCertificate would return.
            if (!fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
                throw new SharedSecretException(
                        "Shared Secret keystore does not contain a certificate under the alias: " +
                        SHARED_SECRET_ALIAS);
            }
            return fKeyStore.getCertificate(SHARED_SECRET_ALIAS);
        } catch (KeyStoreException exception) {
            throw new SharedSecretException(exception);
        }
    }
    
    /**
     * The path is read before the password, so a missing path is reported ahead of a missing
     * password. An IOException while loading becomes a SharedSecretException with setup guidance.
     */
    private static KeyStore loadSharedSecret() {
        final String keyStorePath = getKeystorePathFromProperties();
        final char[] keyStorePassword = getPasswordFromProperties();
        
        PackageInfo.LOGGER.info("Loading shared secret from " + keyStorePath);
        try {
            return new KeyStoreFactory().createKeyStore(keyStorePath, keyStorePassword);
        } catch (IOException cause) {
            throw new SharedSecretException(
                    "The shared secret file could not be read successfully.  Make sure that\n" +
                    "a shared secret file has been created and copied to the location set in\n" +
                    "the mdce_def file.", cause);
        }
    }
    
    private static String getKeystorePathFromProperties() {
        String keystore =
            System.getProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePath",
                               KEYSTORE_PATH_NOT_SPECIFIED);
        // Example: with only defaultKeystorePath set, the first lookup yields the sentinel and the
        // default path is used; with neither set, the default lookup gives null and an error names
        // both properties.
        if (KEYSTORE_PATH_NOT_SPECIFIED.equals(keystore)) {
            keystore =
                System.getProperty("com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath");
            if (keystore == null || keystore.length() == 0) {
                throw new SharedSecretException("Both keystore file path properties " +
                                                "com.mathworks.toolbox.distcomp.mjs.security.keystorePath" +
                                                " and " +
                                                "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath" +
                                                " are not set.");
            }
        }
        return keystore;
    }

    private static char[] getPasswordFromProperties() {
        final String password =
            System.getProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePassword");
        // Null and empty both count as unset, so an empty password is rejected here instead of
        // reaching the keystore.
        if (password == null || password.length() == 0) {
            throw new SharedSecretException("Keystore password property " +
                                            "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword" +
                                            " not set.");
        }
        // Each call returns a new char array built from the property string.
        return password.toCharArray();
    }

}
