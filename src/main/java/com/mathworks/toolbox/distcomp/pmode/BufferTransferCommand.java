/*
 * Carries a file's bytes in a buffer handle that travels beside the serialized command rather than
 * inside it: getByteBuffers hands the handle out for sending, setByteBuffers puts it back on
 * arrival, and writeBufferToFile stores it on the receiving side.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A command that carries the contents of a file in one buffer.
 */
public abstract class BufferTransferCommand extends MDispatchableCommand implements BufferTransferrable {
    private static final long serialVersionUID = 1L;

    /** The contents; null until received on the other side. */
    protected transient ByteBufferHandle fBuffer;

    protected BufferTransferCommand(final ByteBufferHandle buffer) {
        fBuffer = buffer;
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return new ByteBufferHandle[]{fBuffer};
    }

    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
        // Only the first handle is kept; an empty array throws.
        fBuffer = buffers[0];
    }

    /**
     * Writes the whole buffer to the file, replacing what it held.
     */
    protected void writeBufferToFile(final File file) throws IOException {
        // The duplicate shares the bytes but has its own position and limit, so the handle's
        // buffer is left as it was; clear then makes the copy span the whole capacity.
        final ByteBuffer buffer = fBuffer.get().duplicate();
        buffer.clear();
        try (FileOutputStream stream = new FileOutputStream(file); FileChannel channel = stream.getChannel()) {
            // A channel write may take only part of what remains, hence the loop.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }
    }
}
