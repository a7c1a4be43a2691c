/*
 * Implements the crypto module with identity encryption, which returns copies of its input. It
 * also makes random salts from letters and digits, a method the key-pair module inherits.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.security.SecureRandom;

/**
 * No encryption: what is kept or sent is the plain data. Used where security is off.
 */
public class CryptoModuleTrivialImpl implements CryptoModule {

    private static final long serialVersionUID = 1L;
    private static final String SALT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public char[] createSalt(final int length) {
        final char[] salt = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits by the shared
            // SecureRandom. A length of 0 gives an empty array, and a negative length throws
            // NegativeArraySizeException.
            salt[i] = SALT_CHARACTERS.charAt(RANDOM.nextInt(SALT_CHARACTERS.length()));
        }
        return salt;
    }

    @Override
    public byte[] encrypt(final byte[] plain) throws CryptoException {
        // Returns a clone, so the caller can erase either array without touching the other.
        return plain.clone();
    }

    @Override
    public byte[] decrypt(final byte[] encrypted) throws CryptoException {
        return encrypted.clone();
    }
}
