package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * Interface for classes which can sign the credentials sent over the
 * wire.
 */
public interface SignatureModule {

    /**
     * Exception to represent the inability for the server to verify
     * the signature is valid
     */
    static class SignatureVerificationException extends CryptoException {

        /**
         * Takes no user or cause, so every instance carries the same message.
         */
        private final BaseMsgID fBaseMsgID;

        public SignatureVerificationException() {
            super();
            // Fixed at construction. Both message getters return this same id.
            fBaseMsgID = new mjs.CannotVerifyCredentialSignature();
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Class which has the capability of signing a serializable object
     */
    interface Signer {
        /**
         * Sign the object input to the method
         * 
         * @param credentials to sign
         * @return byte array containing the signature
         * @throws CryptoException if problems occur while trying to process the object
         */
        public byte[] sign(Erasable credentials) throws CryptoException;
    }

    /**
     * Class which has the capability of verifying a serialized signature
     */
    interface Verifier extends Serializable {
        /**
         * Verify that the signature matches the object
         *
         * @param credentials object we're trying to verify
         * @param signature object encrypted signature to compare to
         * @param signer public key of the entity that signed
         * 
         * @throws CryptoException if the signature can't be verified
         */
        public void verify(Erasable credentials, byte[] signature, PublicKey signer) throws CryptoException;
    }

    /**
     * @return returns interface for the signing class 
     */
    Signer getSigner();

    /**
     * @return returns interface for the verifying class
     */
    Verifier getVerifier();
}
