/*
 * Each encrypt makes a fresh 128-bit AES key, wraps it with the RSA public key using OAEP, and
 * encrypts the data with AES-GCM under a random 12-byte nonce; decrypt reverses these steps with
 * the private key. The private key is transient, so a serialized copy arrives without it and can
 * only encrypt.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials for the holder of a key pair: a new AES key encrypts the data and the
 * public key wraps that AES key; only the private key unwraps it. A copy of this module sent to
 * another process carries the public key alone, so that process can encrypt but not decrypt.
 */
public class CryptoModuleKeyPairImpl extends CryptoModuleTrivialImpl {

    private static final long serialVersionUID = 1L;
    private static final String WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final int NONCE_BYTES = 12;

    private final PublicKey fPublicKey;
    /**
     * Null after deserialization, which decrypt checks before anything else.
     */
    private final transient PrivateKey fPrivateKey;

    public CryptoModuleKeyPairImpl(final FileKeyPairProvider keyPairProvider) {
        fPublicKey = keyPairProvider.getKeyPair().getPublic();
        fPrivateKey = keyPairProvider.getKeyPair().getPrivate();
    }

    @Override
    public byte[] encrypt(final byte[] plain) throws CryptoException {
        try {
            final KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A new key on every call, so no two messages share a key and nonce pair.
            generator.init(128);
            final SecretKey key = generator.generateKey();
            final Cipher wrap = Cipher.getInstance(WRAP);
            wrap.init(Cipher.WRAP_MODE, fPublicKey);
            final byte[] wrappedKey = wrap.wrap(key);
            final byte[] nonce = new byte[NONCE_BYTES];
            new SecureRandom().nextBytes(nonce);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag, which doFinal appends to the ciphertext, lets decryption detect
            // altered data.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            final byte[] encrypted = cipher.doFinal(plain);
            // Layout: a 4-byte length of the wrapped key, the wrapped key, the 12-byte nonce, then
            // the ciphertext and tag. Example: a 2048-bit RSA key wraps to 256 bytes, so 20 plain
            // bytes become 4 + 256 + 12 + 36 = 308 bytes.
            return ByteBuffer.allocate(4 + wrappedKey.length + NONCE_BYTES + encrypted.length)
                .putInt(wrappedKey.length).put(wrappedKey).put(nonce).put(encrypted).array();
        } catch (GeneralSecurityException e) {
            throw new CryptoFailureException(e);
        }
    }

    @Override
    public byte[] decrypt(final byte[] encrypted) throws CryptoException {
        if (fPrivateKey == null) {
            throw new CryptoFailureException(new GeneralSecurityException("This copy of the module holds no private key"));
        }
        try {
            final ByteBuffer buffer = ByteBuffer.wrap(encrypted);
            // The length prefix sizes the wrapped key. A short or corrupt buffer raises a runtime
            // exception here, which the catch below turns into CryptoFailureException.
            final byte[] wrappedKey = new byte[buffer.getInt()];
            buffer.get(wrappedKey);
            final byte[] nonce = new byte[NONCE_BYTES];
            buffer.get(nonce);
            final Cipher unwrap = Cipher.getInstance(WRAP);
            unwrap.init(Cipher.UNWRAP_MODE, fPrivateKey);
            final SecretKey key = (SecretKey) unwrap.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new GCMParameterSpec(128, nonce));
            // Everything after the nonce is ciphertext plus tag; a failed tag check throws, and
            // nothing is returned.
            return cipher.doFinal(Arrays.copyOfRange(encrypted, buffer.position(), encrypted.length));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoFailureException(e);
        }
    }
}
