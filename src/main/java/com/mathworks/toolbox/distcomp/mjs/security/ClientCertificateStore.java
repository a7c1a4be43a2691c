package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * Process-wide store of client certificates that backs the client SSL context. Methods that touch
 * the keystore synchronize on the single instance.
 */
public final class ClientCertificateStore {
    
    private static ClientCertificateStore sInstance;

    /**
     * Created lazily on the first call. The method is synchronized so concurrent first calls share
     * one instance.
     */
    public synchronized static ClientCertificateStore getInstance() {
        if (sInstance == null) {
            PackageInfo.LOGGER.info("ClientCertificateStore: Creating instance");
            sInstance = new ClientCertificateStore();
        }
        return sInstance;
    }
    
    private final KeyStore fKeyStore;
    
    private ClientCertificateStore() {
        // The store starts with whatever createKeyStore() yields. Entries change only through the
        // methods below.
        fKeyStore = new KeyStoreFactory().createKeyStore();
    }

    /**
     * @return SSLContext which uses the stored certificates
     */
    public synchronized SSLContext createSSLContext() {
        // Each call builds a new context from the keystore as it stands at that moment.
        final SSLContextFactory factory = new SSLContextFactory();
        return factory.createClientSSLContext(fKeyStore);
    }
    
    /**
     * Sets a certificate entry into the certificate store, under key-alias
     * <code>alias</code>.<br>
     * 
     * In the case that a cert already exists under alias <code>alias</code>
     * the old certificate will be replaced by <code>certificate</code>.<br>
     * 
     * @param alias of certificate to set
     * @param certificate to set
     */
    public synchronized void setCertificateEntry(final String alias,
                                                 final Certificate certificate) {
        PackageInfo.LOGGER.info("ClientCertificateStore: Adding certificate " + alias);
        try {
            fKeyStore.setCertificateEntry(alias, certificate);
        } catch (KeyStoreException exception) {
            // KeyStoreException is rethrown as the unchecked ClientCertificateStoreException.
            throw new ClientCertificateStoreException(exception);
        }
    }

    /**
     * Parses exactly one X.509 certificate from the stream. Parsing runs without the lock; only
     * the store step goes through the synchronized overload.
     */
    private void setCertificateEntry(final String alias,
                                     final InputStream stream) throws CertificateException {
        final CertificateFactory factory =
            CertificateFactory.getInstance("X.509");
        final Certificate cert =
            factory.generateCertificate(stream);
        
        setCertificateEntry(alias,cert);
    }
    
    /**
     * Reads the BASE-64-encoded certificate from <code>base64encoded</code>
     * and sets a certificate entry into the certificate store, under key-alias
     * <code>alias</code>.<br>
     * 
     * In the case that a cert already exists under alias <code>alias</code>
     * the old certificate will be replaced by the new certificate.<br>
     * 
     * @param alias: certificate identifier
     * @param base64encoded: BASE-64-encoded certificate of public credential
     */
    public void setCertificateEntry(final String alias,
                                    final String base64encoded)
            throws CertificateException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading base64 encoded certificate.");
        // The text is passed on as UTF-8 bytes, so it must be in a form the X.509 factory parses,
        // such as the PEM text made by CertificateBase64Encoder.
        final byte[] data = base64encoded.getBytes(Charset.forName("UTF-8"));
        setCertificateEntry(alias, data);
    }

    /**
     * Reads the BASE-64-encoded certificate from <code>base64encoded</code>
     * and sets a certificate entry into the certificate store.
     * <p> In the case that a certificate already exists the old certificate
     * will be replaced by the new certificate.<p>
     * <p> The generated certificate entry will be given "random" name.</p>
     * 
     * @param base64encoded: BASE-64-encoded certificate of public credential
     */
    public String putCertificate(final String base64encoded) throws CertificateException {
        // A random UUID alias practically never matches an existing one, so this adds an entry
        // rather than replacing one. The alias is returned so the caller can look up or remove the
        // entry later.
        final String guid = UUID.randomUUID().toString();
        setCertificateEntry(guid, base64encoded);
        return guid;

    }

    
    /**
     * Reads the encoded certificate contained in <code>raw</code>
     * and sets a certificate entry into the certificate store, under key-alias
     * <code>alias</code>.<br>
     * 
     * In the case that a cert already exists under alias <code>alias</code>
     * the old certificate will be replaced by the new certificate.<br>
     * 
     * @param alias: certificate identifier
     * @param raw: encoded certificate contents
     */
    public void setCertificateEntry(final String alias,
                                    final byte[] raw)
    throws CertificateException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading byte encoded certificate.");
        // raw goes through the same X.509 factory as the other overloads.
        setCertificateEntry(alias, new ByteArrayInputStream(raw));
    }

    /**
     * Reads the encoded certificate contained in <code>raw</code>
     * and sets a certificate entry into the certificate store.
     * <p> In the case that a certificate already exists the old certificate
     * will be replaced by the new certificate.</p>
     * <p> The generated certificate entry will be given "random" name.</p>
     * 
     * @param raw: encoded certificate of public credential
     */
    public String putCertificate(final byte[] raw) throws CertificateException {
        final String guid = UUID.randomUUID().toString();
        setCertificateEntry(guid, raw);
        return guid;

    }


    /**
     * Reads the certificate contained in the file <code>file</code>
     * and sets a certificate entry into the certificate store, under key-alias
     * <code>alias</code>.
     * <p> In the case that a certificate already exists the old certificate
     * will be replaced by the new certificate.</p>
     * 
     * @param alias: certificate identifier
     * @param file: file containing the certificate
     */
    public void setCertificateEntry(final String alias,
                                    final File file)
    throws CertificateException, FileNotFoundException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Loading certificate from file " + file);
        // A missing file fails here with FileNotFoundException, before the store is touched.
        final FileInputStream inputStream = new FileInputStream(file);
        final BufferedInputStream bufferedInputStream = 
            new BufferedInputStream(inputStream);
        
        try {
            setCertificateEntry(alias, bufferedInputStream);
        } finally {
            try {
                bufferedInputStream.close();
            } catch (IOException exception) {
                PackageInfo.LOGGER.info("ClientCertificateStore: Could not close file " + file);
            }
        }
    }

    /**
     * Reads the certificate contained in the file <code>file</code>
     * and sets a certificate entry into the certificate store.
     * <p> In the case that a certificate already exists the old certificate
     * will be replaced by the new certificate.<p>
     * <p> The generated certificate entry will be given "random" name.</p>
     * 
     */
    public String putCertificate(final File file) throws FileNotFoundException, CertificateException {
        // Same random-alias scheme as the other putCertificate overloads.
        final String guid = UUID.randomUUID().toString();
        setCertificateEntry(guid, file);
        return guid;

    }

    
    /**
     * Removes the certificate located under key-alias <code>alias</code>
     * 
     * @param alias
     */
    public synchronized void removeCertificateEntry(final String alias) {
        PackageInfo.LOGGER.info("ClientCertificateStore: Removing certificate " + alias);
        try {
            fKeyStore.deleteEntry(alias);
        } catch (KeyStoreException exception) {
            throw new ClientCertificateStoreException(exception);
        }
    }
    
    /**
     * Tests if the store contains a certificate located under key-alias
     * <code>alias</code>
     * 
     * @param alias
     * @return true if the certificate store contains a certificate with key-
     *  alias <code>alias</code>
     */
    public synchronized boolean containsEntry(final String alias) {
        try {
            return fKeyStore.containsAlias(alias);
        } catch (KeyStoreException exception) {
            throw new ClientCertificateStoreException(exception);
        }
    }
    
    /**
     * Gets the base-64-encoded certificate entry contained in this keystore 
     * with key-alias <code>alias</code>
     * @return BASE-64-encoded certificate contents
     */
    public synchronized String getEncodedCertificateEntry(final String alias) {
        try {
            final Certificate cert = fKeyStore.getCertificate(alias);
            // An unknown alias gives null, not an exception.
            if (cert == null) {
                return null;
            }
            return new CertificateBase64Encoder().encode(cert);
        } catch (KeyStoreException exception) {
            throw new ClientCertificateStoreException(exception);
        }
    }
    
    /**
     * Lists the certificate entries that are associated with the client
     * 
     * @return Array of certificate entries
     */
    public synchronized String[] entryList() {
        try {
            // The array is sized from size() and filled in enumeration order, so no ordering of
            // aliases is promised.
            final String[] entries = new String[fKeyStore.size()];
            final Enumeration<String> aliases = fKeyStore.aliases();
            int iIndex = 0;
            while (aliases.hasMoreElements()) {
                entries[iIndex] = aliases.nextElement();
                iIndex++;
            }
            return entries;
        } catch (KeyStoreException exception) {
            throw new ClientCertificateStoreException(exception);
        }
    }
    
    /**
     * Deletes every alias, leaving an empty store.
     */
    public synchronized void removeAllEntries() {
        try {
            final Enumeration<String> aliases = fKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                fKeyStore.deleteEntry(aliases.nextElement());
            }
        } catch (KeyStoreException exception) {
            throw new ClientCertificateStoreException(exception);
        }
    }
    
}
