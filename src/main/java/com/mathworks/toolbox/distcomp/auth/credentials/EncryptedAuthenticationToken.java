/*
 * The constructor encodes the password as UTF-8, encrypts it with AES-GCM under a fresh random
 * 16-byte key and 12-byte nonce held in the same object, and clears the plaintext byte buffers.
 * unpack runs the reverse with the same key and nonce, so each key and nonce pair is used for one
 * encryption only.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An authentication token in the form in which it is kept in memory and sent: the password
 * encrypted with AES under a key of its own, so that no plain password stays in the holder's
 * memory; {@link #unpack} gives the token back.
 */
public final class EncryptedAuthenticationToken implements TransferableCredentials {

    private static final long serialVersionUID = 1L;
    /**
     * One generator is shared for the keys and nonces of all tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final UserIdentity fUserIdentity;
    private final byte[] fKey = new byte[16];
    private final byte[] fNonce = new byte[12];
    private final byte[] fEncryptedPassword;

    EncryptedAuthenticationToken(final AuthenticationToken token) {
        fUserIdentity = token.getUserIdentity();
        RANDOM.nextBytes(fKey);
        RANDOM.nextBytes(fNonce);
        // The source token's char[] is read but not cleared, so erasing it is left to the caller.
        final ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(token.getPassword().get()));
        final byte[] bytes = new byte[plain.remaining()];
        plain.get(bytes);
        try {
            fEncryptedPassword = cipher(Cipher.ENCRYPT_MODE).doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        } finally {
            Arrays.fill(bytes, (byte) 0);
            // Also clears the backing array from encode, which can be longer than the bytes copied
            // out and still holds the password.
            Arrays.fill(plain.array(), (byte) 0);
        }
    }

    private Cipher cipher(final int mode) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits; decrypting ciphertext that has been altered fails the
        // tag check.
        cipher.init(mode, new SecretKeySpec(fKey, "AES"), new GCMParameterSpec(128, fNonce));
        return cipher;
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /** @return the token with its password decrypted */
    public AuthenticationToken unpack() {
        try {
            final byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(fEncryptedPassword);
            final CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
            Arrays.fill(bytes, (byte) 0);
            // The array from decode may be longer than its content, so only the first limit()
            // chars are copied before the whole array is cleared.
            final char[] password = Arrays.copyOf(chars.array(), chars.limit());
            Arrays.fill(chars.array(), '\0');
            return new AuthenticationToken(fUserIdentity, new Erasable<char[]>(password));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The token could not be decrypted", e);
        }
    }
}
