/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, under the key read once from the given
 * FileAESKeyProvider at construction. Each encrypt output carries its own random 12-byte nonce in
 * front of the ciphertext and its 128-bit tag. decrypt reads the nonce back from that place, so
 * the two methods must keep the same layout.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts the credentials that the job manager stores with AES (GCM, a new nonce each time) under
 * the key of its key file.
 */
public class StorageAESCryptoModule extends CryptoModuleTrivialImpl {

    private static final long serialVersionUID = 1L;
    private static final int NONCE_BYTES = 12;

    /**
     * Transient: the key is not written when the module is serialized.
     */
    private final transient SecretKey fKey;

    public StorageAESCryptoModule(final FileAESKeyProvider keyProvider) {
        fKey = keyProvider.getKey();
    }

    @Override
    public byte[] encrypt(final byte[] plain) throws CryptoException {
        final byte[] nonce = new byte[NONCE_BYTES];
        // A fresh nonce is drawn on every call, because GCM must never use one nonce twice under
        // the same key.
        new SecureRandom().nextBytes(nonce);
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, fKey, new GCMParameterSpec(128, nonce));
            final byte[] encrypted = cipher.doFinal(plain);
            // The layout is nonce, then ciphertext with tag: a 5-byte input gives 5 + 16 = 21
            // encrypted bytes and a 33-byte result.
            return ByteBuffer.allocate(NONCE_BYTES + encrypted.length).put(nonce).put(encrypted).array();
        } catch (GeneralSecurityException e) {
            throw new CryptoFailureException(e);
        }
    }

    @Override
    public byte[] decrypt(final byte[] encrypted) throws CryptoException {
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, fKey, new GCMParameterSpec(128, Arrays.copyOf(encrypted, NONCE_BYTES)));
            // A changed input or a wrong key fails the tag check, and an input shorter than the
            // nonce gives a negative length here; both come out as CryptoFailureException.
            return cipher.doFinal(encrypted, NONCE_BYTES, encrypted.length - NONCE_BYTES);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoFailureException(e);
        }
    }
}
