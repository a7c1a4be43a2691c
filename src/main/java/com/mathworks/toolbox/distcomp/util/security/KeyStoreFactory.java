/*
 * Builds JKS key stores in three ways: an empty in-memory store, a store loaded from a
 * password-protected file, or a store holding a freshly generated RSA key pair with a self-signed
 * certificate. The generating overload builds on the empty-store overload, because a store has to
 * be loaded before entries can be set in it. Checked security errors are rethrown as the unchecked
 * FatalSecurityException, while I/O errors from reading a file still reach the caller.
 */
package com.mathworks.toolbox.distcomp.util.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

public final class KeyStoreFactory
{
    private static final String KEYSTORE_TYPE = "JKS";

    private static final String KEY_TYPE = "RSA";
    private static final String SIG_ALG  = "SHA256withRSA";
    private static final int    KEY_BITS = 2048;

    public KeyStore createKeyStore()
    {
        KeyStore keyStore = getKeyStoreInstance();
        try {
            // Loading from a null stream is what initializes an empty store; without it, setting
            // entries on the store throws KeyStoreException.
            keyStore.load(null);
        } catch (IOException e) {
            throw new IllegalStateException("KeyStore.load(null) threw an IOException. " +
                                            "This should never happen since we aren't actually loading anything.", e);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
        return keyStore;
    }

    public KeyStore createKeyStore(String storeFile,
                                   char[] password) throws IOException
    {
        KeyStore keyStore = getKeyStoreInstance();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(storeFile);
            // A missing file, a wrong password or a corrupt store surfaces as IOException, which
            // propagates to the caller; algorithm and certificate errors are wrapped instead.
            keyStore.load(fis, password);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        } finally {
            // fis stays null when the FileInputStream constructor itself fails, so the close is
            // skipped; a failed close is swallowed so it cannot replace the exception already
            // being thrown.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Ignore. There is nothing we can do about it.
                } 
            }
        }
        return keyStore;
    }

    private KeyStore getKeyStoreInstance()
    {
        try {
            return KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }

    /**
     * Generates an RSA key pair and a self-signed certificate whose subject is name, parsed as an
     * X.500 distinguished name. Both are stored under alias, protected by password.
     */
    public KeyStore createKeyStore(String alias,
                                   char[] password,
                                   String name,
                                   int daysValid) throws IOException
    {
        try {
            final CertAndKeyGen keypair = new CertAndKeyGen(KEY_TYPE, SIG_ALG);
            keypair.generate(KEY_BITS);
            final PrivateKey pk = keypair.getPrivateKey();
            // The certificate validity is passed in seconds, so 365 days becomes 31,536,000.
            final long validitySeconds = TimeUnit.SECONDS.convert(daysValid, TimeUnit.DAYS);
            final X509Certificate chain =
                    keypair.getSelfCertificate(new X500Name(name), validitySeconds);

            final KeyStore ks = createKeyStore();
            // The private key is stored under alias with a one-element chain holding only the
            // self-signed certificate.
            ks.setKeyEntry(alias, pk, password, new Certificate[]{chain});

            return ks;
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
    }
}
