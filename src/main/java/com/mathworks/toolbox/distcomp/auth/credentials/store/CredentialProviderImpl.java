/*
 * Exports a provider through the given exporter at construction and wraps the exported stub in a
 * serializable proxy, which another process receives and calls. On a call, the provider looks the
 * user up in the store, serializes the credentials and encrypts the bytes with the crypto module
 * the caller sent. The proxy, back in the caller's process, decrypts with its own module and
 * deserializes the result, unpacking an encrypted token before returning it.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.service.Exporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

/**
 * Lends a client's credential store to another process: exported with the exporter given, it
 * hands out a proxy ({@link #getProxy}) through which that process asks for a user's
 * credentials. They travel serialized and encrypted for the asking process's crypto module; a
 * prepared token is unpacked there.
 *
 * @param <T> the kind of credentials
 */
public class CredentialProviderImpl<T extends TransferableCredentials> {

    /**
     * The remote side of the provider.
     */
    public interface CredentialProviderRemote extends Remote {
        byte[] getEncryptedCredentials(UserIdentity user, CryptoModule cryptoModule)
            throws RemoteException, AuthorisationFailedException;
    }

    private final CredentialStore<T> fStore;
    private final Exporter fExporter;
    private final CredentialProviderLocal fProxy;

    public CredentialProviderImpl(final CredentialStore<T> store, final Exporter exporter) throws ExportException {
        fStore = store;
        fExporter = exporter;
        // The exporter's result is cast to CredentialProviderRemote, so an export of any other
        // type ends construction with a ClassCastException.
        fProxy = new Proxy((CredentialProviderRemote) exporter.export(new Provider()));
    }

    public CredentialStore<T> getCredentialStore() {
        return fStore;
    }

    public CredentialProviderLocal getProxy() {
        return fProxy;
    }

    public void unexport() {
        fExporter.unexport(true);
    }

    private final class Provider implements CredentialProviderRemote {
        @Override
        public byte[] getEncryptedCredentials(final UserIdentity user, final CryptoModule cryptoModule)
            throws AuthorisationFailedException {
            // Runs in the process that owns the store. A null from the store means this user has
            // no credentials, and it is reported as NoCredentialsException rather than sent as an
            // empty answer.
            final T credentials = fStore.getCredentials(user);
            if (credentials == null) {
                throw new NoCredentialsException(user);
            }
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The object stream is closed before toByteArray so that all buffered bytes are
                // flushed into the array.
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(credentials);
                }
                // The module came with the call, so the bytes are encrypted for the caller. With
                // the key-pair module, only the caller's private key can open them.
                return cryptoModule.encrypt(bytes.toByteArray());
            } catch (IOException | CryptoException e) {
                // Serialization and encryption failures both reach the remote caller as one
                // CredentialTransferException for the user.
                throw new CredentialTransferException(user, e);
            }
        }
    }

    private static final class Proxy implements CredentialProviderLocal {
        private static final long serialVersionUID = 1L;

        private final CredentialProviderRemote fRemote;

        Proxy(final CredentialProviderRemote remote) {
            fRemote = remote;
        }

        @Override
        public TransferableCredentials getCredentials(final UserIdentity user, final CryptoModule cryptoModule)
            throws RemoteException, AuthorisationFailedException {
            // The same module is passed to the far side and then used here to decrypt, so it must
            // hold the key that opens what its copy encrypted.
            final byte[] encrypted = fRemote.getEncryptedCredentials(user, cryptoModule);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cryptoModule.decrypt(encrypted)))) {
                final Object credentials = in.readObject();
                // An EncryptedAuthenticationToken is unpacked before return; any other object is
                // returned as read, cast to TransferableCredentials.
                return credentials instanceof EncryptedAuthenticationToken
                    ? ((EncryptedAuthenticationToken) credentials).unpack() : (TransferableCredentials) credentials;
            } catch (IOException | ClassNotFoundException | CryptoException e) {
                // Decryption, stream and class-loading failures map to the same exception as on
                // the sending side.
                throw new CredentialTransferException(user, e);
            }
        }
    }
}
