package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;

/**
 * Wrapper of a platform-specific OS pipe.
 */
class IoPipe {

    /** the particular native pipe that this wraps */
    private long fPtr = 0L;

    /**
     * Check whether this pipe is open.
     */
    private void checkPipePtr() throws IOException {
        // A zero handle means no native pipe is attached. Any read, write or flush then fails with
        // IOException instead of passing zero to native code.
        if (this.fPtr == 0) {
            throw new IOException("Pipe has been closed.");
        }
    }

    /**
     * Read a byte from this pipe.  This is a BLOCKING call.
     *
     * @return a {@code int} which is the byte read from the pipe
     * @throws java.io.IOException if a problem is encountered reading this pipe
     */
    int read() throws IOException {
        checkPipePtr();
        // This blocks until a byte arrives or the pipe ends. The native result is returned
        // unchanged.
        return nativeReadNextByte(this.fPtr);
    }

    /**
     * Read an array of bytes from this pipe.  This is a BLOCKING call.
     *
     * @param bytes  a {@code byte[]} to fill from the pipe's contents
     * @param offset A offset into the byte array from which to start filling
     *               data read from the IO Pipe
     * @param length The maximum number of bytes to read from the associated OS
     *               pipe
     * @return the number of bytes actually read
     * @throws java.io.IOException if a problem is encountered reading from this
     *                             pipe
     */
    int read(byte[] bytes, int offset, int length) throws IOException {
        checkPipePtr();
        if (bytes == null) {
            throw new NullPointerException("byte array is null");
        }
        // These are the same bounds rules as InputStream.read. For example, offset 4 with length 8
        // on a 10-byte array is rejected.
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        return nativeReadByteArray(fPtr, bytes, offset, length);
    }

    /**
     * Write a byte to this pipe.  This is a BLOCKING call.
     * <p/>
     * Note: The actual param should be a {@code byte}, however java's method
     * invocation conversion means we can't do that implicitly, so perform a
     * cast within the method.
     *
     * @param b a {@code int} representing the byte to write to the pipe
     * @throws java.io.IOException if a problem is encountered writing this pipe
     */
    void write(int b) throws IOException {
        checkPipePtr();
        // Only the low 8 bits are written, as OutputStream.write(int) requires. For example, 0x1FF
        // writes 0xFF.
        byte byteToWrite = Integer.valueOf(b).byteValue();
        nativeWriteByte(this.fPtr, byteToWrite);
    }

    /**
     * Write an array of bytes to this pipe.  This is a BLOCKING call.
     *
     * @param bytes  a {@code byte[]} containing bytes to write to the pipe
     * @param offset A offset into the byte array from which to start writing
     *               data to the IO Pipe
     * @param length The maximum number of bytes to write to the associated OS
     *               pipe
     * @throws IOException if a problem is encountered during this pipe write
     */
    void write(byte[] bytes, int offset, int length) throws IOException {
        checkPipePtr();
        if (bytes == null) {
            throw new NullPointerException("byte array is null");
        }
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        nativeWriteByteArray(this.fPtr, bytes, offset, length);
    }

    /**
     * Flush the data in this pipe
     *
     * @throws IOException if a problem is encountered during this pipe flush
     */
    public void flush() throws IOException {
        checkPipePtr();
        nativeFlush(this.fPtr);
    }

    /**
     * Close this pipe
     *
     * @throws IOException if a problem is encountered during this pipe close
     */
    void close() throws IOException {
        // fPtr is left unchanged here; only nativeFinalize replaces it.
        if (this.fPtr != 0) {
            nativeClose(this.fPtr);
        }
    }

    /**
     * Finalize this io pipe.
     *
     * @throws java.lang.Throwable if a problem is encountered during pipe
     *                             finalization
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            PackageInfo.LOGGER.finest(getClass().getSimpleName() + " finalize started");
            // nativeFinalize is called even when fPtr is zero, and its result replaces the handle.
            this.fPtr = nativeFinalize(fPtr);

        } finally {
            // This sits in finally so the superclass finalizer runs even if logging or the native
            // release throws.
            super.finalize();
        }
    }


    /*-----------------------------------------------------------------------*
     *   Native Methods
     *------------------------------------------------------------------------*/
    private static native int nativeReadNextByte(long ptrAddress);

    private static native int nativeReadByteArray(
        long ptrAddress,
        byte[] array,
        int offset,
        int length);

    private static native void nativeWriteByte(long ptrAddress, byte byt);

    private static native void nativeWriteByteArray(
        long ptrAddress,
        byte[] array,
        int offset,
        int length);

    private static native void nativeFlush(long ptrAddress);

    private static native void nativeClose(long ptrAddress);

    private static native long nativeFinalize(long ptrAddress);

}
