/*
 * Splits message data into serializable items and a separate array of byte buffers, and records a
 * shape for each item so the receiver can rebuild the original layout. The constructor flattens
 * the buffers into fBuffers in item order and nulls their slots. fBuffers is transient, so after
 * deserialization setByteBuffers must restore the buffers, in the same order, before getAll is
 * called.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the data items of a buffer-carrying message. Items that are byte buffers, or arrays of
 * them, travel next to the message (a buffer can not be serialized); every other item travels
 * inside it. On the receiving side the buffers are put back in their places.
 */
public final class BufferHelper implements Serializable {
    private static final long serialVersionUID = 1L;
    /** The shape of an item that is not a buffer. */
    private static final int NOT_BUFFERS = -2;
    /** The shape of an item that is one buffer; otherwise the shape is the length of the array. */
    private static final int ONE_BUFFER = -1;

    /** The items, with null where buffers go. */
    private final Object[] fItems;
    /**
     * One entry per item: NOT_BUFFERS, ONE_BUFFER, or the length of a buffer array, which can be
     * 0.
     */
    private final int[] fShapes;
    private transient ByteBufferHandle[] fBuffers;

    /**
     * @param data an array of items, or a single item.
     */
    public BufferHelper(final Object data) {
        // A ByteBufferHandle[] is itself an Object[], so it is excluded here and becomes a single
        // item rather than a list of items. The clone keeps the nulling below from touching the
        // caller's array.
        fItems = data instanceof Object[] && !(data instanceof ByteBufferHandle[])
            ? ((Object[]) data).clone() : new Object[]{data};
        fShapes = new int[fItems.length];
        final List<ByteBufferHandle> buffers = new ArrayList<>();
        for (int i = 0; i < fItems.length; i++) {
            if (fItems[i] instanceof ByteBufferHandle) {
                fShapes[i] = ONE_BUFFER;
                buffers.add((ByteBufferHandle) fItems[i]);
                fItems[i] = null;
            } else if (fItems[i] instanceof ByteBufferHandle[]) {
                fShapes[i] = ((ByteBufferHandle[]) fItems[i]).length;
                buffers.addAll(Arrays.asList((ByteBufferHandle[]) fItems[i]));
                fItems[i] = null;
            } else {
                fShapes[i] = NOT_BUFFERS;
            }
        }
        fBuffers = buffers.toArray(new ByteBufferHandle[buffers.size()]);
    }

    public ByteBufferHandle[] getByteBuffers() {
        return fBuffers;
    }

    public void setByteBuffers(final ByteBufferHandle[] buffers) {
        fBuffers = buffers;
    }

    /**
     * @return the items, buffers in their places.
     */
    public Object[] getAll() {
        // Cloned, so fItems keeps its nulls and getAll can be called again.
        final Object[] all = fItems.clone();
        int next = 0;
        for (int i = 0; i < all.length; i++) {
            if (fShapes[i] == ONE_BUFFER) {
                // Example: shapes [-2, -1, 2] with buffers b0, b1, b2 give item 0 unchanged, item
                // 1 = b0 and item 2 = [b1, b2].
                all[i] = fBuffers[next++];
            } else if (fShapes[i] >= 0) {
                // A shape of 0 gives an empty array and consumes no buffers.
                all[i] = Arrays.copyOfRange(fBuffers, next, next + fShapes[i]);
                next += fShapes[i];
            }
        }
        return all;
    }
}
