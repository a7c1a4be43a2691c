/*
 * Base for sockets backed by a native library and held as an int handle, where -1 means closed.
 * The library loads at most once, under the class lock, before the first handle is created, and
 * each new socket starts with 1000 ms send and receive timeouts. Public operations are
 * synchronized on the instance and pass the handle, endpoint strings and per-call timeouts to
 * native methods. The finalizer closes any handle left open.
 */
package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public abstract class AbstractNativeSocket
        implements ISocket {
    
    private static boolean sInitialized = false;
    
    synchronized
    public static void initializeNativeLibrary() {
        // The flag is read and set under the class lock, so concurrent constructors load the
        // library once.
        if (!sInitialized) {
            System.loadLibrary("nativepairsocket");
            sInitialized = true;
        }
    }
    
    // --------------------------------------------------------------------
    // Inner classes
    // --------------------------------------------------------------------

    @SuppressWarnings("serial")
    public static class AddressInUseException extends IOException {

        public AddressInUseException(String msg) {
            super(msg);
        }
    }
    
    @SuppressWarnings("serial")
    public static class OtherIOException extends IOException {
        
        public OtherIOException(String msg) {
            super(msg);
        }
    }

    // --------------------------------------------------------------------
    // Internal data
    // --------------------------------------------------------------------
    
    private int fSocketHandle = -1;
    
    /**
     * Applied to both send and receive when a socket is created.
     */
    public static final long DEFAULT_TIMEOUT_IN_MILLISECONDS = 1000;

    /**
     * <p>Special value representing an unspecified timeout.<p>
     * 
     * <p>Used in {@code send(...)} and {@code recv(...)} to indicate the socket
     * should block indefinitely. If the responsibility of graceful exiting from 
     * blocking operation is delegated to the socket {@code close()}
     * method, this is the timeout to use.
     */
    public static final long INFINITE_TIMEOUT = -1;
    
    // --------------------------------------------------------------------
    // Constructor and finalizer
    // --------------------------------------------------------------------

    protected AbstractNativeSocket(String id) throws IOException {
        // The library must be loaded before any native method is called, or the call fails with
        // UnsatisfiedLinkError.
        initializeNativeLibrary();
        fSocketHandle = nativeCreate(id);
        // Timeouts are set only after nativeCreate so that they apply to the new handle.
        setSendTimeout(DEFAULT_TIMEOUT_IN_MILLISECONDS);
        setRecvTimeout(DEFAULT_TIMEOUT_IN_MILLISECONDS); 
    }

    // --------------------------------------------------------------------
    // Public interface
    // --------------------------------------------------------------------
    
    public synchronized 
    void bind(Endpoint endpoint) throws IOException {
        // Be careful, here we must convert a String to a native char *!
        nativeBind(fSocketHandle, endpoint.toString(), endpoint.getBaseFolderAsString()); 
    }

    public synchronized 
    void connect(Endpoint endpoint) throws IOException {
        nativeConnect(fSocketHandle, endpoint.toString(), endpoint.getBaseFolderAsString());
    }

    public synchronized 
    void close() throws IOException {
        if (!isClosed()) {
            nativeClose(fSocketHandle);
            // Resetting to -1 makes close idempotent and lets the finalizer skip a socket that is
            // already closed.
            fSocketHandle = -1;
        }
    }

    public synchronized 
    boolean isClosed() {
        return fSocketHandle == -1;
    }

    public synchronized 
    ByteBuffer recv(long timeout, TimeUnit unit) throws IOException {
        // A zero timeout skips setting the receive timeout and asks the native side for a
        // non-blocking receive. Any other value, including INFINITE_TIMEOUT, is converted to
        // milliseconds and set first.
        if (timeout != 0) {
            setRecvTimeout(unit.toMillis(timeout));
        }
        final byte[] buf = nativeRecv(fSocketHandle, timeout != 0);
        // A null from the native side becomes a null result rather than an empty buffer.
        return buf == null ? null : ByteBuffer.wrap(buf);
    }

    public synchronized 
    boolean send(ByteBuffer buf, long timeout, TimeUnit unit) throws IOException {
        setSendTimeout(unit.toMillis(timeout));
        byte[] packed = null;
        // reuse the backing array when it holds exactly the remaining bytes
        if (buf.hasArray()) {
            final byte[] backing = buf.array();
            // The backing array can be sent as is only when it holds exactly the remaining bytes,
            // which requires position 0, a limit equal to capacity and no array offset. For
            // example, an array-backed buffer of 100 bytes at position 10 is copied instead.
            if (backing.length == buf.remaining()) {
                packed = backing;
            }
        }
        if (packed == null) {
            packed = new byte[buf.remaining()];
            // The copy advances the buffer's position to its limit, whereas the reuse path leaves
            // the position unchanged.
            buf.get(packed); // copies memory!
        }
        return nativeSend(fSocketHandle, packed);
    }
    
    // --------------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------------
    
    private void setSendTimeout(long timeoutInMilliseconds) throws IOException {
        // negative timeouts workaround
        assert timeoutInMilliseconds < Integer.MAX_VALUE;
        // The timeout is narrowed to int for the native call; the assert, when enabled, only
        // bounds it from above.
        nativeSetSendTimeout(fSocketHandle, (int) timeoutInMilliseconds);
    }

    private void setRecvTimeout(long timeoutInMilliseconds) throws IOException {
        // negative timeouts workaround
        assert timeoutInMilliseconds < Integer.MAX_VALUE;
        nativeSetRecvTimeout(fSocketHandle, (int) timeoutInMilliseconds);
    }
    
    /**
     * Lets subclasses set the resend timeout, narrowed to int like the other timeouts.
     */
    protected void doSetResendTimeout(long timeoutInMilliseconds) throws IOException {
        // negative timeouts workaround
        assert timeoutInMilliseconds < Integer.MAX_VALUE;
        nativeSetResendTimeout(fSocketHandle, (int) timeoutInMilliseconds);
    }

    // --------------------------------------------------------------------
    // Finalizer
    // --------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native handle if the owner never called close.
            close();
        } finally {
            super.finalize();
        }
    }

    // --------------------------------------------------------------------
    // Native interface
    // --------------------------------------------------------------------

    private static native int nativeCreate(String id);
    private static native void nativeClose(int handle);
    private static native void nativeSetSendTimeout(int handle, int milliseconds);
    private static native void nativeSetRecvTimeout(int handle, int milliseconds);
    private static native void nativeBind(int handle, String endpoint, String baseFolder);
    private static native void nativeConnect(int handle, String endpoint, String baseFolder);
    private static native boolean nativeSend(int handle, byte[] bytes);
    private static native byte[] nativeRecv(int handle, boolean blocking);
	private static native void nativeSetResendTimeout(int handle, int milliseconds);
}
