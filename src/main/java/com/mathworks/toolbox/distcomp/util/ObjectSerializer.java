/*
 * Turns any serializable object into a hexadecimal string and back. Java serialization writes the
 * object into a byte array, and the bytes are then encoded as a positive BigInteger. A marker byte
 * placed in front of the data keeps leading zero bytes from being lost, and decodeFromString
 * strips it again.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Utilities for {@link ObjectInputStream} / {@link ObjectOutputStream}-
 * compatible serialization to and from hexadecimal strings.
 * 
 * <p/>
 * 
 * A method of the form
 * 
 * <pre>
 * public void doSomething(String s)
 * </pre>
 * 
 * may receive a serialized object and recover it as follows:
 * 
 * <pre>
 * Object obj = ObjectSerializer.deserializeFromString(s);
 * </pre>
 * 
 */
public final class ObjectSerializer {

    /**
     * Counter-part to {@link #deserializeFromString} method.
     * 
     * @param  obj Object to encode (must be serializable)
     * @return Non-{@code null} string encoding supplied object.
     */
    public static String serializeToString(final Object obj) throws IOException {
        final ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = null;
        try {
            objectStream = new ObjectOutputStream(byteArrayOutStream);
            objectStream.writeObject(obj);
            final byte[] asBytes = byteArrayOutStream.toByteArray();
            // The object stream is closed in finally on both success and failure. A null obj is
            // accepted as well and encodes the serialized null reference.
            return encodeToString(asBytes);
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    /**
     * 
     * @param s String that must be a result from a
     *            {@link #serializeToString} call.
     */
    public static Object deserializeFromString(final String s) throws ClassNotFoundException,
            IOException {
        // A null or empty string decodes to no bytes, so the ObjectInputStream constructor fails
        // with an IOException while reading the stream header. A string that is not hex makes the
        // BigInteger constructor throw NumberFormatException.
        final byte[] asBytes = decodeFromString(s);
        final ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream(asBytes);
        ObjectInputStream objectStream = null;
        try {
            objectStream = new ObjectInputStream(byteArrayInStream);
            return objectStream.readObject();
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
        }
    }

    /**
     * Returns a string representation of the bytes array supplied. The bytes,
     * prefixed with a non-zero marker byte, are interpreted as a positive
     * {@link BigInteger} and returned in hex encoding.
     * Use {@link #decodeFromString(String)} to recover the byte array.
     */
    public static String encodeToString(final byte[] bytes) {
        // The BigInteger representation would drop leading zeros in bytes, which is
        // handled as follows...
        if ((bytes == null) || (bytes.length == 0)) {
            return "";
        }
        // Prefix a non-zero byte so that leading zero bytes are preserved.
        byte[] bytesWithOne = new byte[bytes.length + 1];
        bytesWithOne[0] = '@';  // Some non-zero marker byte
        System.arraycopy(bytes, 0, bytesWithOne, 1, bytes.length);
        // For input bytes 00 01 the array becomes 40 00 01, the marker '@' being 0x40, and
        // toString(16) gives '400001'. Without the marker the leading 00 would vanish and only '1'
        // would be produced.
        final BigInteger bigInteger = new BigInteger(1, bytesWithOne);
        return bigInteger.toString(16);
    }

    /**
     * Converts a string produced by {@link #encodeToString(byte[])} back to
     * bytes. Returns an empty array for a {@code null} or empty string.
     */
    public static byte[] decodeFromString(final String string) {
        if ((string == null) || (string.length() == 0)) {
            return new byte[] {};
        }
        final BigInteger bigInt = new BigInteger(string, 16);
        // The marker's top bit is clear, so toByteArray adds no sign byte and returns exactly the
        // marker plus the data, e.g. 40 00 01. Dropping index 0 then restores 00 01.
        final byte[] bigIntBytes = bigInt.toByteArray();
        // Remove the very first byte as that is the non-zero marker
        // added in encodeToString
        return Arrays.copyOfRange(bigIntBytes, 1, bigIntBytes.length);
    }
}
