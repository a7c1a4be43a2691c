/*
 * Builds the TLS set-up of the secure connector and publishes its certificate. Every call to
 * createSslContextFactory makes a fresh key pair and certificate and stores them in an in-memory
 * key store. Before it returns the Jetty factory, it overwrites the PEM file at the path that
 * getCertificateLocation builds from the preferences folder. notifyServerStarted later only logs
 * that path, and only if the file exists. Any security or I/O failure surfaces as
 * IllegalStateException, so no factory is returned without a written certificate.
 */
package com.mathworks.matlabserver.connectorcommon.ssl;

import com.mathworks.services.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.eclipse.jetty.util.ssl.SslContextFactory;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

/**
 * SSL support of the connector's web server.
 */
public final class SslSupport {
    private static final Logger logger = Logger.getLogger(SslSupport.class.getName());

    private static final String CERTIFICATE_FILE = "connector_certificate.pem";
    private static final String ALIAS = "connector";
    /**
     * Validity of the self-signed certificate, passed to getSelfCertificate in seconds: 365 days
     * gives 31,536,000 seconds.
     */
    private static final int VALID_DAYS = 365;

    private SslSupport() {
    }

    /**
     * The certificate of the secure connector is kept in the user's preferences folder.
     */
    public static String getCertificateLocation() {
        return new File(Prefs.getPropertyDirectory(), CERTIFICATE_FILE).getPath();
    }

    /**
     * The SSL set-up of the secure connector: a new RSA key with a self-signed certificate for
     * localhost, kept in memory under a random password. The certificate is written in PEM form to
     * {@link #getCertificateLocation()}, where clients find it to trust the server.
     */
    public static SslContextFactory createSslContextFactory() {
        try {
            CertAndKeyGen keyPair = new CertAndKeyGen("RSA", "SHA256withRSA");
            keyPair.generate(2048);
            X509Certificate certificate = keyPair.getSelfCertificate(new X500Name("CN=localhost"),
                    TimeUnit.DAYS.toSeconds(VALID_DAYS));
            // The password only guards the in-memory key store inside this process; it is a random
            // long in hex, 1 to 16 characters long since leading zeros are dropped.
            String password = Long.toHexString(new SecureRandom().nextLong());
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store instead of reading one from a stream.
            keyStore.load(null);
            keyStore.setKeyEntry(ALIAS, keyPair.getPrivateKey(), password.toCharArray(), new Certificate[]{certificate});
            // Written before the factory is built, so a failed write aborts the whole set-up.
            writeCertificate(certificate);

            SslContextFactory sslContextFactory = new SslContextFactory();
            sslContextFactory.setKeyStore(keyStore);
            sslContextFactory.setKeyStorePassword(password);
            // Same alias as the key entry above, so the factory picks that entry.
            sslContextFactory.setCertAlias(ALIAS);
            return sslContextFactory;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Unable to create the certificate of the secure connector", e);
        }
    }

    /**
     * Called once the web server has started: says where the secure connector's certificate is.
     */
    public static void notifyServerStarted() {
        File certificate = new File(getCertificateLocation());
        if (certificate.isFile()) {
            logger.info("The secure connector's certificate is " + certificate.getPath());
        }
    }

    private static void writeCertificate(X509Certificate certificate) throws IOException, GeneralSecurityException {
        File file = new File(getCertificateLocation());
        // Creates the preferences folder when it is missing; if that fails, opening the stream
        // below throws the IOException.
        file.getParentFile().mkdirs();
        // PEM body: the DER bytes in Base64, wrapped at 64 characters per line, between the
        // standard BEGIN and END markers.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(pem.getBytes(StandardCharsets.US_ASCII));
        }
    }
}
