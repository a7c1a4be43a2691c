/*
 * Wraps a named native shared-memory segment of fixed size, held as a long reference where 0 means
 * closed. Callers read and modify it through apply, which copies the segment into a Java array
 * under a native lock, hands it to a Visitor, then writes the whole array back and unlocks.
 * destroy removes the segment but keeps the reference, so close is still needed afterwards to
 * release it. The finalizer closes the segment if the owner did not.
 */
package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.nio.ByteBuffer;

public final class SharedMemory {
    
    // --------------------------------------------------------------------
    // Static methods (for native library)
    // --------------------------------------------------------------------
    
    private static boolean initialized = false;
    
    synchronized
    public static void initializeNativeLibrary() {
        if (!initialized) {
            System.loadLibrary("nativepairsocket");
            initialized = true;
        }
    }
    
    // --------------------------------------------------------------------
    // Inner classes
    // --------------------------------------------------------------------
    
    public interface Visitor<R> {
        // visit(...) may throw; the memory is still written back and unlocked
        R visit(ByteBuffer buf);
    }

    // --------------------------------------------------------------------
    // Internal data
    // --------------------------------------------------------------------
    
    private long fSharedMemoryReference;

    // --------------------------------------------------------------------
    // Constructor and finalizer
    // --------------------------------------------------------------------
    
    public SharedMemory(String id, int size) throws InterprocessException {
        initializeNativeLibrary();
        fSharedMemoryReference = initializeReference(id, size);
    }

    // --------------------------------------------------------------------
    // Public interface
    // --------------------------------------------------------------------
    
    synchronized
    public <R> R apply(Visitor<R> visitor) throws InterprocessException {
        // Using the object after close is treated as a programming error and reported as
        // IllegalStateException rather than passed to native code.
        if (fSharedMemoryReference == 0) {
            throw new IllegalStateException();
        }
        // The lock is taken before reading so that the copy, the visit and the write-back all
        // happen while it is held.
        lockSharedMemory(fSharedMemoryReference); 
        final byte[] bytes = getSharedMemory(fSharedMemoryReference);
        try {
            // The wrapped buffer starts at position 0 with the whole segment remaining, and it
            // writes straight into bytes, the array written back below.
            return visitor.visit(ByteBuffer.wrap(bytes));
        } finally {
            // This runs even if the visitor throws, so the changes made up to that point are
            // written back and the lock is released.
            setSharedMemory(fSharedMemoryReference, bytes);
            unlockSharedMemory(fSharedMemoryReference);
        }
    }

    synchronized
    public void destroy() throws InterprocessException {
        if (fSharedMemoryReference == 0) {
            throw new IllegalStateException();
        }
        removeSharedMemory(fSharedMemoryReference);
    }

    synchronized
    public void close() {
        if (fSharedMemoryReference != 0) {
            // Clearing the reference makes close idempotent and makes later apply or destroy calls
            // throw IllegalStateException.
            uninitializeReference(fSharedMemoryReference);
            fSharedMemoryReference = 0;
        }
    }

    // --------------------------------------------------------------------
    // Finalizer
    // --------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        if (fSharedMemoryReference != 0) {
            close();
        }
        super.finalize();
    }

    // --------------------------------------------------------------------
    // Native interface
    // --------------------------------------------------------------------

    private static native long initializeReference(String id, int size) throws InterprocessException;
    private static native void uninitializeReference(long sharedMemoryRef);
    private static native void lockSharedMemory(long sharedMemoryRef) throws InterprocessException;
    private static native void unlockSharedMemory(long sharedMemoryRef);
    private static native byte[] getSharedMemory(long sharedMemoryRef);
    private static native void setSharedMemory(long sharedMemoryRef, byte[] buf);
    private static native void removeSharedMemory(long sharedMemoryRef);
}
