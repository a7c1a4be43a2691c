/*
 * Reversibly scrambles strings by XOR-ing their UTF-8 bytes with a repeating key and wrapping the
 * result in MIME Base64. Decoding reverses both steps with the same key. encodeEval and decodeEval
 * add and check a fixed marker prefix so that a wrong key is detected, and the pairing-key methods
 * use a fixed built-in key.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import java.util.Base64;

public class ConnectorEncoder
{
    static byte xorByte(final byte toCodeByte, final byte keyByte)
    {
        return (byte) (0xFF & (toCodeByte ^ keyByte));
    }

    /**
     * The key repeats cyclically: for a 5-byte input and a 2-byte key, key indices 0,1,0,1,0 are
     * used. Applying the same key again restores the input, which is why decode can reuse this
     * method. The key must be non-empty, since i % 0 throws ArithmeticException.
     */
    byte[] xorBytes(final byte[] toCode, final byte[] key)
    {   
        final byte[] result = new byte[toCode.length];
        for (int i = 0; i < toCode.length; i++) {
            result[i] = xorByte(toCode[i], key[i % key.length]);
        }
        return result;
    }

    String encode(final String key, final String toCode)
    {
        // The MIME encoder inserts line breaks in long output and the MIME decoder ignores them,
        // so decode accepts what encode produces.
        try {
            return Base64.getMimeEncoder().encodeToString(xorBytes(toCode.getBytes("UTF8"), key.getBytes("UTF8")));
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    String decode(final String key, final String encoded)
    {
        try {
            return new String(xorBytes(Base64.getMimeDecoder().decode(encoded), key.getBytes("UTF8")), "UTF8");
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    public String decodeEval (final String decodeKey, final String codeString)
    {
        String decodedString = this.decode(decodeKey, codeString);
        // XOR with a different key yields different bytes, so the marker survives decoding only
        // with the key that encodeEval used.
        if (! "matlabconnector_v1".equals(decodedString.substring(0, "matlabconnector_v1".length()))) {
			throw new IllegalArgumentException ("Pairing key mismatch.");
        } else {
            return decodedString.substring( "matlabconnector_v1".length() );
        }
    }

    public String encodeEval (final String decodeKey, final String codeString)
    {
        if (!(null == codeString || 0 == codeString.length())
            && (null != decodeKey && decodeKey.length() >= 5
                && decodeKey.length() <= 32)) {
            return this.encode(decodeKey, "matlabconnector_v1" + codeString);
        } else {
            throw new IllegalArgumentException ("encoding failure");
        }
    }
    
    public String encodePairingKey(final String pairingKey)
    {
        return encode("<PAIRING_KEY_ENCODING_SECRET>", pairingKey);
    }
    
    public String decodePairingKey(final String pairingKey)
    {
        return decode("<PAIRING_KEY_ENCODING_SECRET>", pairingKey);
    }

    // Rethrows any throwable without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
