/*
 * Derives a 256-bit PBKDF2 hash with HMAC SHA-256 over 10000 iterations. The same password and
 * salt always give the same 32 bytes, which is what the password module compares.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Hashes passwords with PBKDF2 (HMAC SHA-256) and the salt given, so that the stored hash does
 * not give the password back.
 */
public class SecureHasher implements CryptoModule.Hasher {

    private static final int ITERATIONS = 10000;
    private static final int HASH_BITS = 256;

    @Override
    public byte[] hash(final char[] password, final byte[] salt) throws CryptoException {
        final PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, HASH_BITS);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new CryptoFailureException(e);
        } finally {
            // Clears the spec's own copy of the password whether hashing succeeds or fails; the
            // caller's array is left as it was.
            spec.clearPassword();
        }
    }
}
