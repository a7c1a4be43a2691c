package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data items of a buffer-carrying message. Items that are byte buffers travel next to
 * the message (a buffer can not be serialized); every other item travels inside it. On the
 * receiving side the buffers are put back in their places.
 */
public final class BufferHelper implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The items, with null where a buffer goes. */
    private final Object[] fItems;
    /** The places of the buffers among the items. */
    private final int[] fBufferPlaces;
    private transient ByteBufferHandle[] fBuffers;

    /**
     * @param data an array of items, or a single item.
     */
    public BufferHelper(final Object data) {
        fItems = data instanceof Object[] ? ((Object[]) data).clone() : new Object[]{data};
        final List<Integer> places = new ArrayList<>();
        final List<ByteBufferHandle> buffers = new ArrayList<>();
        for (int i = 0; i < fItems.length; i++) {
            if (fItems[i] instanceof ByteBufferHandle) {
                places.add(i);
                buffers.add((ByteBufferHandle) fItems[i]);
                fItems[i] = null;
            }
        }
        fBufferPlaces = new int[places.size()];
        for (int i = 0; i < fBufferPlaces.length; i++) {
            fBufferPlaces[i] = places.get(i);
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
        final Object[] all = fItems.clone();
        for (int i = 0; i < fBufferPlaces.length; i++) {
            all[fBufferPlaces[i]] = fBuffers[i];
        }
        return all;
    }
}
