/*
 * Turns a certificate into PEM-style text by Base64-encoding its encoded bytes and wrapping them
 * in BEGIN and END CERTIFICATE marker lines.
 */
package com.mathworks.toolbox.distcomp.mjs.security;

import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.codec.binary.Base64;

public final class CertificateBase64Encoder {
    
    public String encode(final Certificate certificate) {
        final byte[] encodedBytes;
        try {
            encodedBytes = certificate.getEncoded();
        } catch (CertificateEncodingException exception) {
            // An encoding failure is rethrown unchecked, so callers such as the client store's
            // encoded-entry lookup need no checked handling.
            throw new FatalEncodingException(exception);
        }
        
        // Encode in base64.
        final String base64Encoded = new String(
            Base64.encodeBase64(encodedBytes),
            Charset.forName("UTF-8"));
        // The Base64 text is one unbroken line, so the result is exactly three newline-terminated
        // lines.
        return new StringBuilder()
            .append("-----BEGIN CERTIFICATE-----")
            .append("\n")
            .append(base64Encoded)
            .append("\n")
            .append("-----END CERTIFICATE-----")
            .append("\n")
            .toString();
        
    }
    
    private class FatalEncodingException extends RuntimeException {

        public FatalEncodingException(final Throwable cause) {
            super(cause);
        }
        
    }
    
}
