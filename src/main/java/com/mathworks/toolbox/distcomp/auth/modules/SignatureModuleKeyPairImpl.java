/*
 * Holds one 2048-bit RSA key pair per instance, and signs and verifies credential secrets with
 * SHA256withRSA. The signer uses the private key of this instance. The verifier checks against
 * whatever public key it is handed, so it needs nothing from the instance. A signature made by one
 * instance verifies only against that instance's public key, which writePublicKeyToProperties
 * publishes in Base64. Both sides turn the secret into bytes through the same helper, so a char[]
 * secret and its UTF-8 byte[] form give the same signature.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

/**
 * Signs the credentials of a cluster's first administrator with a key pair made for the job
 * manager's start: the job manager takes only credentials that verify with the public key, which
 * the start leaves in the system properties for it.
 */
public class SignatureModuleKeyPairImpl implements SignatureModule {

    /** The system property that holds the public key, encoded in Base64. */
    public static final String PUBLIC_KEY_PROPERTY = "com.mathworks.toolbox.distcomp.mjs.security.adminPublicKey";

    private static final String ALGORITHM = "SHA256withRSA";

    private final KeyPair fKeyPair;

    public SignatureModuleKeyPairImpl() {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The key is generated once per instance, in the constructor, so every signer from one
            // instance uses the same private key.
            generator.initialize(2048);
            fKeyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA is not available", e);
        }
    }

    public PublicKey getPublicKey() {
        return fKeyPair.getPublic();
    }

    public static void writePublicKeyToProperties(final PublicKey publicKey) {
        // getEncoded gives the standard X.509 encoding of the key; setProperty replaces any
        // earlier value, so the last key written wins for this JVM.
        System.setProperty(PUBLIC_KEY_PROPERTY, Base64.getEncoder().encodeToString(publicKey.getEncoded()));
    }

    @Override
    public Signer getSigner() {
        return credentials -> {
            try {
                // A new Signature is made on each call, since a Signature object holds state
                // between initSign, update and sign and cannot be shared by signers running at the
                // same time.
                final Signature signature = Signature.getInstance(ALGORITHM);
                signature.initSign(fKeyPair.getPrivate());
                signature.update(bytes(credentials));
                return signature.sign();
            } catch (GeneralSecurityException e) {
                throw new CryptoFailureException(e);
            }
        };
    }

    @Override
    public Verifier getVerifier() {
        return new KeyPairVerifier();
    }

    /** The credentials' secret as bytes: characters in UTF-8. */
    private static byte[] bytes(final Erasable<?> credentials) {
        final Object secret = credentials.get();
        if (secret instanceof char[]) {
            final ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap((char[]) secret));
            // encode may return a buffer whose backing array is longer than its content, so only
            // the bytes up to limit are copied.
            return Arrays.copyOf(encoded.array(), encoded.limit());
        }
        // Any secret other than char[] is cast to byte[]; a secret of another type fails with
        // ClassCastException, which is not wrapped as a CryptoFailureException.
        return (byte[]) secret;
    }

    private static final class KeyPairVerifier implements Verifier {
        private static final long serialVersionUID = 1L;

        @Override
        public void verify(final Erasable credentials, final byte[] signatureBytes, final PublicKey signer) throws CryptoException {
            try {
                final Signature signature = Signature.getInstance(ALGORITHM);
                signature.initVerify(signer);
                signature.update(bytes(credentials));
                // verify returns false for a wrong signature, which ends in
                // SignatureVerificationException below; malformed signature bytes make it throw
                // SignatureException, which ends in CryptoFailureException.
                if (signature.verify(signatureBytes)) {
                    return;
                }
            } catch (GeneralSecurityException e) {
                throw new CryptoFailureException(e);
            }
            throw new SignatureVerificationException();
        }
    }
}
