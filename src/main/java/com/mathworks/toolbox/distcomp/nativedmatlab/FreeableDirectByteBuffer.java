/*
 * Hands out direct buffers, each paired with a fresh key from a shared counter, and files each
 * buffer in a map until freeByBuffAndKey removes it. Both methods are static. The counter is
 * atomic and the map concurrent, so calls from several threads share them without locks.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Allocates direct buffers that are freed explicitly. The allocator keeps each live buffer under
 * its key until it is freed; the memory is then returned once nothing else refers to it.
 */
public final class FreeableDirectByteBuffer {

    private static final AtomicLong NEXT_KEY = new AtomicLong(0);
    private static final Map<Long, ByteBuffer> LIVE_BUFFERS = new ConcurrentHashMap<Long, ByteBuffer>();

    private FreeableDirectByteBuffer() {
    }

    public static ByteBuffAndKey allocateFreeableDirect(final int capacity) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
        // incrementAndGet makes the first key 1, and no two allocations get the same key.
        final long key = NEXT_KEY.incrementAndGet();
        LIVE_BUFFERS.put(key, buffer);
        return new ByteBuffAndKey(buffer, key);
    }

    /**
     * Frees the buffer.
     *
     * @throws IllegalStateException if it was not allocated here or is already freed
     */
    public static void freeByBuffAndKey(final ByteBuffAndKey buffAndKey) {
        // remove returns null for an unknown key or one already freed. The identity test also
        // rejects a pair whose buffer is not the one filed under its key. Example: freeing the
        // same pair twice throws on the second call.
        if (LIVE_BUFFERS.remove(buffAndKey.getKey()) != buffAndKey.getBuffer()) {
            throw new IllegalStateException("Buffer " + buffAndKey.getKey() + " is not allocated.");
        }
    }
}
