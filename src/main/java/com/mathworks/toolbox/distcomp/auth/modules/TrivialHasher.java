/*
 * Turns a password into its UTF-8 bytes and ignores the salt, so the same password always gives
 * the same bytes.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * No hashing: the password's own bytes are stored. Used at the levels where passwords are not
 * checked.
 */
public class TrivialHasher implements CryptoModule.Hasher {

    @Override
    public byte[] hash(final char[] password, final byte[] salt) {
        final java.nio.ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        // Only the bytes up to limit are copied, since the encoder's backing array can be longer
        // than its content; the two characters "ab" give two bytes.
        return Arrays.copyOf(bytes.array(), bytes.limit());
    }
}
