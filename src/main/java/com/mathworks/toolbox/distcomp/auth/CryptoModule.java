/*
 * Declares the crypto operations the job manager relies on; every implementation is Serializable,
 * because the interface extends Serializable.
 */
package com.mathworks.toolbox.distcomp.auth;

/**
 * Encrypts and decrypts what the job manager keeps or sends of its users' credentials, and makes
 * the random salts and passwords it needs.
 */
public interface CryptoModule extends java.io.Serializable {

    /** @return random characters, e.g. a salt or a password that nobody types */
    char[] createSalt(int length);

    /**
     * Encryption and decryption report failure as the checked CryptoException, not as a runtime
     * error.
     */
    byte[] encrypt(byte[] plain) throws CryptoException;

    byte[] decrypt(byte[] encrypted) throws CryptoException;

    /**
     * Makes what the job manager stores in place of a password.
     */
    interface Hasher {
        byte[] hash(char[] password, byte[] salt) throws CryptoException;
    }
}
