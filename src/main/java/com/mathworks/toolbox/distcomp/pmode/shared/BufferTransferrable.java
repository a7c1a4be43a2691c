/*
 * Lets a PmodeSerializable object keep large data out of its serialized form by passing it as
 * separate ByteBufferHandle buffers.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * An object whose bulk data travels in byte buffers next to its serialized form instead of inside
 * it. The sender takes the buffers from {@link #getByteBuffers()}; the receiver rebuilds the
 * object and hands it the received buffers, in the same order, through
 * {@link #setByteBuffers(ByteBufferHandle[])}.
 */
public interface BufferTransferrable extends PmodeSerializable {
    ByteBufferHandle[] getByteBuffers();

    void setByteBuffers(ByteBufferHandle[] buffers);
}
