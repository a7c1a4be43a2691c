/*
 * Wraps a byte buffer, either given or newly allocated, behind synchronized methods. Data is
 * appended with putData and read back in chunks from the current position with getData(int), and
 * rewind resets that position for a fresh read.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class ByteBufferItem implements LargeData {
    
    protected transient ByteBufferHandle fBufferHandle;
    
    public ByteBufferItem(ByteBuffer data) {
        fBufferHandle = ByteBufferHandle.wrap(data);
    }
    
    public ByteBufferItem(int numBytesToAllocate) {
        fBufferHandle = ByteBufferHandle.allocateDirect(numBytesToAllocate);
    }

    public synchronized ByteBuffer getData() {
        // Returns a read-only view that shares the buffer's content, so callers cannot change the
        // stored bytes.
        return fBufferHandle.get().asReadOnlyBuffer();
    }

    public synchronized int getNumBytes() {
        return fBufferHandle.get().limit();
    }

    public synchronized void rewind() {
        fBufferHandle.get().rewind();
    }
    
    public synchronized void delete() {
        fBufferHandle.get().clear();
        fBufferHandle.get().limit(0);
        fBufferHandle.free();
    }
    
    public synchronized byte[] getData(int maxNumBytes) {
        // Copies at most maxNumBytes from the current position and advances it. For example, 10
        // remaining bytes with a max of 4 gives 4 bytes, and once none remain it gives an empty
        // array.
        byte[] data = new byte[Math.min(fBufferHandle.get().remaining(), maxNumBytes)];
        fBufferHandle.get().get(data);
        return data;
    }

    /**
     * Note: if input is null, no-op is performed.
     *
     * @throws java.nio.BufferOverflowException
     * @param dataBuffer data to put in the internal buffer, may be null
     */
    public synchronized void putData(byte[] dataBuffer) throws BufferOverflowException {
        if (dataBuffer != null) {
            fBufferHandle.get().put(dataBuffer);
        }
    }
}
