/*
 * Describes one framed message whose header must be fully transmitted before payload buffers are
 * read or set. Each message also reports its memory use in kilobytes, split between heap and
 * direct buffers.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * One framed message on a connection: a fixed-size header that says how the payload is laid out,
 * then the payload buffers. On the receiving side the payload buffers are made once the header is
 * in.
 */
interface HeaderPayload {
    ByteBufferHandle getHeaderMessage();

    boolean isHeaderCompletelyTransmitted();

    /**
     * @return the header followed by the payload buffers.
     */
    ByteBufferHandle[] getAllMessages();

    ByteBufferHandle[] getPayloadMessages();

    void setPayloadMessages(ByteBufferHandle[] payloads);

    boolean isPayloadCompletelyTransmitted();

    int heapKBytes();

    int directKBytes();
}
