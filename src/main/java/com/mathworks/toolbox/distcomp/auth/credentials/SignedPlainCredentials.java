/*
 * create signs the password with the given signer and wraps the credentials with that signature;
 * the private constructor means a signature can only be attached through create.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;

/**
 * New credentials with the signature of the cluster's administrator key over the password, which
 * the job manager checks before it makes its first administrator.
 */
public final class SignedPlainCredentials extends PlainCredentials {

    private static final long serialVersionUID = 1L;

    private final byte[] fSignature;

    private SignedPlainCredentials(final PlainCredentials credentials, final byte[] signature) {
        // Shares the original's Erasable, so erasing either instance clears the password of both.
        super(credentials.getUserIdentity(), credentials.getPassword());
        fSignature = signature;
    }

    /** @throws CredentialTransferException when the credentials can't be signed */
    public static SignedPlainCredentials create(final PlainCredentials credentials, final SignatureModule.Signer signer)
        throws CredentialTransferException {
        try {
            return new SignedPlainCredentials(credentials, signer.sign(credentials.getPassword()));
        } catch (CryptoException e) {
            // A signing failure becomes a CredentialTransferException that names the user.
            throw new CredentialTransferException(credentials.getUserIdentity(), e);
        }
    }

    public byte[] getSignature() {
        // Returns a copy each time, so callers can't change the stored signature.
        return fSignature.clone();
    }
}
