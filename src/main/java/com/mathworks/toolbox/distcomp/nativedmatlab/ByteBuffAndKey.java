/*
 * Pairs a direct buffer with the key FreeableDirectByteBuffer filed it under. Freeing checks both,
 * so the pair must be passed back as it was returned. Only this package can make one or read its
 * key.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.nio.ByteBuffer;

/**
 * A freeable direct buffer with the key under which it was allocated.
 */
public final class ByteBuffAndKey {

    private final ByteBuffer fBuffer;
    private final long fKey;

    ByteBuffAndKey(final ByteBuffer buffer, final long key) {
        fBuffer = buffer;
        fKey = key;
    }

    public ByteBuffer getBuffer() {
        return fBuffer;
    }

    long getKey() {
        return fKey;
    }
}
