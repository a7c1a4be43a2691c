package com.mathworks.toolbox.distcomp.util.securesocket;

import java.io.IOException;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * SSLByteChannel is a ReadableByteChannel/WritableByteChannel that can read and
 * write bytes over a SocketChannel using an SSLEngine.
 */
final class SSLByteChannel implements ScatteringByteChannel, GatheringByteChannel {

    /**
     * Value returned when an EOF has been reached.
     */
    private static final int EOF = -1;

    /**
     * All public methods synchronize on this object, so the buffers and fEngineResult below are
     * used by one thread at a time.
     */
    private final SSLEngine fSSLEngine;
    /**
     * Holds the output of one wrap; every flush writes all of it and leaves it empty in write
     * mode.
     */
    private final ByteBuffer fNetSendBuffer;
    /**
     * Kept in write mode between calls. It holds network bytes not yet unwrapped, including a
     * partial record, so socket reads append after them.
     */
    private final ByteBuffer fNetRecvBuffer;
    /**
     * Decrypted bytes not yet handed to a reader. Kept in write mode between reads and flipped
     * only inside read.
     */
    private final ByteBuffer fAppRecvBuffer;
    /**
     * Result of the latest wrap or unwrap. It is null until the first one, and later status checks
     * read it.
     */
    private SSLEngineResult fEngineResult = null;
    private final SocketChannel fSocketChannel;
    private final String fLogPrefix;

    /**
     * Create a new SSLByteChannel with the given socket info.
     *
     * @param aSocketChannel the socket channel.
     * @param anSSLEngine the SSL engine to unwrap and wrap data.
     */
    SSLByteChannel(SocketChannel aSocketChannel, SSLEngine anSSLEngine) {
        // Checked only when assertions are enabled. The remote address below is read at once and
        // needs a connected socket.
        assert aSocketChannel.isConnected() : "SocketChannel should be connected";
        fSocketChannel = aSocketChannel;
        fSSLEngine = anSSLEngine;

        String remoteAddr = fSocketChannel.socket().getRemoteSocketAddress().toString();
        String sslClientOrServer = fSSLEngine.getUseClientMode() ? "SSL-CLIENT " : "SSL-SERVER ";

        fLogPrefix = sslClientOrServer + remoteAddr;

        final SSLSession session = fSSLEngine.getSession();

        // The packet size fits one whole TLS record and the application size fits its largest
        // plaintext. So wrapping into an empty fNetSendBuffer, or unwrapping into an empty
        // fAppRecvBuffer, should not overflow.
        final int packetBufferSize = session.getPacketBufferSize();
        fNetSendBuffer = ByteBuffer.allocate(packetBufferSize);
        fNetRecvBuffer = ByteBuffer.allocate(packetBufferSize);

        final int appBufferSize = session.getApplicationBufferSize();
        fAppRecvBuffer = ByteBuffer.allocate(appBufferSize);

        Log.LOGGER.finest(fLogPrefix +
            "Allocated SSL buffers: " +
            "appBufferSize=" + appBufferSize +
            ", netBufferSize=" + packetBufferSize);
    }

    /**
     * Read encrypted bytes from the SSL socket channel and decrypt them.
     *
     * @param aDst the byte buffer to put the decrypted bytes.
     * @throws IOException if there is an IO problem.
     */
    public synchronized int read(final ByteBuffer aDst) throws IOException {
        // Returns the bytes delivered, 0 when no complete record is ready yet, or EOF only when
        // the stream ended before any byte was delivered. An empty aDst returns 0 without touching
        // the socket.
        int bytesRead = 0;
        int bytesUnwrappedThisLoop;

        final int dstBufferSize = aDst.remaining();

        Log.LOGGER.finest(fLogPrefix + "Started read of " + dstBufferSize + " bytes.");

        while (bytesRead < dstBufferSize) {
            // Switches the stored bytes to read mode; the moveBytes calls below compact the buffer
            // back to write mode.
            fAppRecvBuffer.flip();
            Log.LOGGER.finest(fLogPrefix + "Want " + aDst.remaining() + " bytes, have " + fAppRecvBuffer.remaining() + " bytes.");

            // If there is not enough data in fAppRecvBuffer to fill aDst,
            // then perform an unwrap to increase the number of bytes in
            // fAppRecvBuffer.
            if (aDst.remaining() > fAppRecvBuffer.remaining()) {
                // aDst wants more than is buffered, so all buffered bytes go, leaving
                // fAppRecvBuffer empty as unwrap requires. Example: 100 wanted and 30 buffered, so
                // 30 move now and the loop then asks for the other 70.
                bytesUnwrappedThisLoop = moveBytes(fAppRecvBuffer, aDst);
                bytesRead += bytesUnwrappedThisLoop;

                // Read into fAppRecvBuffer
                fAppRecvBuffer.clear();
                bytesUnwrappedThisLoop = readIntoRecvBuffer();
                // Back to read mode so the new bytes can be moved at the end of the loop.
                fAppRecvBuffer.flip();

                if (bytesUnwrappedThisLoop <= 0) {
                    // Nothing more is available, so return the number of
                    // bytes read or the last result, if no bytes were read so far.
                    bytesRead = bytesRead > 0 ? bytesRead : bytesUnwrappedThisLoop;
                    // Bytes already delivered win over a later 0 or EOF, so EOF reaches the caller
                    // on its next call.
                    fAppRecvBuffer.compact();
                    break;
                }
            }

            // Either this fills aDst from the buffer or it moves the freshly unwrapped bytes;
            // leftovers stay buffered for the next read.
            bytesRead += moveBytes(fAppRecvBuffer, aDst);
        }

        Log.LOGGER.finest(fLogPrefix + "Finished read of " + bytesRead + " bytes.");
        return bytesRead;
    }

    /**
     * Read encrypted bytes from the SSL socket channel and decrypt them. This
     * method delegates to read(ByteBuffer) for each ByteBuffer in dsts
     *
     * @param dsts the byte buffers to put the decrypted bytes.
     * @param offset the offset into the dsts array to begin reading into
     * @param length the number of buffers to read into
     * @throws IOException if there is an IO problem.
     */
    public synchronized long read(final ByteBuffer[] dsts, final int offset, final int length)
            throws IOException {
        // Stops at the first buffer left short, since a short read means no more data is ready.
        // EOF adds nothing to the total, and EOF before any byte yields EOF.
        long bytesRead = 0;

        for (int i = offset; i < (offset + length); i++) {
            final ByteBuffer dst = dsts[i];
            final int numRemaining = dst.remaining();
            final int numRead = read(dst);

            if (numRead != SSLByteChannel.EOF) {
                bytesRead += numRead;
            } else {
                return bytesRead > 0 ? bytesRead : SSLByteChannel.EOF;
            }

            if (numRead < numRemaining) {
                break;
            } else if (numRead == numRemaining) {
                // Nothing to do here
            } else {
                throw new IllegalStateException("bytesRead (" + numRead + ") is "
                        + "larger than remaining (" + numRemaining + "). "
                        + "This should never happen.");
            }
        }
        return bytesRead;
    }

    /**
     * Read encrypted bytes from the SSL socket channel and decrypt them. This
     * method delegates to read(ByteBuffer[], int, int) for each ByteBuffer in
     * dsts
     *
     * @param dsts the byte buffers to put the decrypted bytes.
     * @throws IOException if there is an IO problem.
     */
    public synchronized long read(final ByteBuffer[] dsts) throws IOException {
        return read(dsts, 0, dsts.length);
    }

    /**
     * Encrypt the given bytebuffers and writes them to the socket channel.
     *
     * @param aSrc the source source bytes to write to the socket channel.
     * @param offset the offset into the srcs array to begin writing
     * @param length the number of buffers to write
     * @throws IOException if an IO problem occurs.
     */
    public synchronized long write(final ByteBuffer[] aSrc, final int offset, final int length)
            throws IOException {
        Log.LOGGER.finest(fLogPrefix + "Started write of " + (length - offset) +
            " bytes");
        int bytesConsumed;

        // Encrypt data into send buffer.
        fNetSendBuffer.clear();
        // One wrap produces at most one record, so bytesConsumed can be less than aSrc holds and
        // callers must loop on the return value. While a handshake is pending, the engine may
        // consume nothing and produce handshake data, so the result is 0.
        fEngineResult = fSSLEngine.wrap(aSrc, offset, length, fNetSendBuffer);
        bytesConsumed = fEngineResult.bytesConsumed();

        switch (fEngineResult.getStatus()) {
            case OK:
                break;
            case BUFFER_UNDERFLOW:
                // We should not be here right now.
                Log.LOGGER.severe(fLogPrefix + "Unexpected BUFFER_UNDERFLOW from call to wrap().");
                throw new BufferUnderflowException();
            case BUFFER_OVERFLOW:
                // fNetSendBuffer is a full packet in size and empty here, so overflow is passed on
                // as an exception.
                throw new BufferOverflowException();
            case CLOSED:
                throw new SSLException("SSLEngineManagerImpl is CLOSED");
            default:
                // Status is unknown.
                break;
        }

        // Write the data.
        flush();

        // Lets a handshake that the wrap started, or one still pending, make progress before
        // returning.
        doHandshakeLoop();
        Log.LOGGER.finest(fLogPrefix + "Finished write of " + bytesConsumed +
            " bytes");
        return bytesConsumed;
    }

    /**
     * Encrypt the bytebuffer and writes it to the socket channel.
     *
     * @param aBuffer the source bytes to write to the socket channel.
     * @return the number of bytes that were written.
     * @throws IOException if an IO problem occurs.
     */
    public synchronized int write(final ByteBuffer aBuffer) throws IOException {
        return (int) write(new ByteBuffer[] { aBuffer }, 0, 1);
    }

    /**
     * Encrypt the given bytebuffers and writes them to the socket channel. This
     * method delegates to write(ByteBuffer[], int, int) method for each
     * ByteBuffer in srcs
     *
     * @param aSrcs the source source bytes to write to the socket channel.
     * @throws IOException if an IO problem occurs.
     */
    public synchronized long write(final ByteBuffer[] aSrcs) throws IOException {
        return write(aSrcs, 0, aSrcs.length);
    }

    /**
     * Closes the engine and underlying socket channel.
     *
     * @throws IOException if en IO problem occurs.
     */
    public synchronized void close() throws IOException {
        Log.LOGGER.finest(fLogPrefix + "closing");
        try {
            try {
                // Pending encrypted output goes first so the close records do not overtake it.
                flush();
            } catch (ClosedChannelException closedEx) {
                // The channel may already be closed; log it and
                // continue with the close handshake.
                Log.LOGGER.log(Level.FINEST, fLogPrefix +
                    "ClosedChannelException caught while flushing during close");
            }

            // Only one direction is closed per call. Closing outbound queues close_notify, which
            // the handshake loop wraps and sends.
            if (!fSSLEngine.isOutboundDone()) {
                fSSLEngine.closeOutbound();
                doHandshakeLoop();
            } else if (!fSSLEngine.isInboundDone()) {
                fSSLEngine.closeInbound();
                processHandshake();
            }
        } finally {
            // The socket is closed even when flushing or the close handshake throws.
            fSocketChannel.close();
        }
    }

    /**
     * Is the channel open.
     *
     * @return if the channel is open.
     */
    public synchronized boolean isOpen() {
        return fSocketChannel.isOpen();
    }

    /**
     * Read encrypted bytes from the SSL socket channel and decrypt them.
     *
     * @return the number bytes unwrapped.
     * @throws IOException if there is an IO problem.
     */
    private int readIntoRecvBuffer() throws IOException {
        int bytesUnwrapped = 0;

        // Once inbound is done the engine yields no more data, so EOF is reported without reading
        // the socket.
        if (fSSLEngine.isInboundDone()) {
            return EOF;
        }

        // The result is counted as the growth of fAppRecvBuffer from here, not taken from
        // readAndUnwrap's return.
        final int pos = fAppRecvBuffer.position();
        bytesUnwrapped = readAndUnwrap();

        switch (fEngineResult.getStatus()) {
            // It is OK to get an EOF (-1) while we are waiting for the remain
            // bytes of a message.
            case BUFFER_UNDERFLOW:
                // A partial record with the socket still open reports 0 and skips the handshake
                // loop until more bytes arrive.
                if (bytesUnwrapped != SSLByteChannel.EOF) {
                    return 0;
                }
                break;
            case BUFFER_OVERFLOW:
                throw new BufferOverflowException();
            case CLOSED:
                // The engine's inbound side is closed, so no more input is expected and the
                // socket's input side is shut.
                if (!fSocketChannel.socket().isInputShutdown()) {
                    fSocketChannel.socket().shutdownInput();
                }
                break;
            default:
                break;
        }

        // Unwrapping can leave the engine needing to wrap a reply, run tasks or unwrap again.
        doHandshakeLoop();

        if (bytesUnwrapped == SSLByteChannel.EOF) {
            // Close inbound, if we encounter an EOF on the underlying stream
            fSSLEngine.closeInbound();
        }

        // Once the engine's inbound side is done, EOF is reported regardless of the unwrap count.
        if (fSSLEngine.isInboundDone()) {
            bytesUnwrapped = EOF;
        }

        if (bytesUnwrapped != EOF) {
            bytesUnwrapped = fAppRecvBuffer.position() - pos;
        }

        return bytesUnwrapped;
    }

    /**
     * Process the handshaking until the engine is in the NOT_HANDSHAKING state.
     * Perform any encrypt or decrypt operation as necessary.
     *
     * @throws IOException if there is an IO problem.
     */
    private void doHandshakeLoop() throws IOException {
        // Ends only when processHandshake returns false; NEED_TASK always continues.
        boolean Continue = true;

        while (Continue) {
            Continue = processHandshake();
        }
    }

    /**
     * Whether the next terminal handshake status (FINISHED or NOT_HANDSHAKING)
     * should be logged; reset whenever a non-terminal status is seen.
     */
    private boolean fLoggingTerminalHandshakingStatus = true;

    /**
     * Log the current handshake status for debugging purposes. If the handshake
     * status is "terminal" (i.e. we know we're finished processing the
     * handshake), then that particular state will only be logged once (the first
     * time a terminal state is encountered.)
     *
     * This is usually called in a loop, were the actual handshake state is
     * retrieved from an SSLEngine method call before this method is invoked.
     */
    private void logHandShakeStatus(final Level level,
                                    final SSLEngineResult.HandshakeStatus handshakeStatus) {
        switch (handshakeStatus) {
            case FINISHED:
            case NOT_HANDSHAKING:

                if (fLoggingTerminalHandshakingStatus) {
                    Log.LOGGER.log(level, fLogPrefix + "Handshake status is " +
                                              handshakeStatus.toString());
                    fLoggingTerminalHandshakingStatus = false;
                }

                break;
            default:
                fLoggingTerminalHandshakingStatus = true;
                Log.LOGGER.log(level, fLogPrefix + "Handshake status is " + handshakeStatus.toString());
                break;
        }
    }

    /**
     * Process the current status of the handshake. Perform any encrypt or
     * decrypt operation as necessary.
     *
     * @return true if the handshake can continue, false otherwise.
     * @throws IOException if there is an IO problem.
     */
    private boolean processHandshake() throws IOException {
        // Each call performs at most one wrap or unwrap step. For other statuses, fEngineResult
        // below is the result of an earlier step.
        SSLEngineResult.HandshakeStatus handshakeStatus = fSSLEngine.getHandshakeStatus();
        logHandShakeStatus(Level.FINEST, handshakeStatus);

        switch (handshakeStatus) {
            case NOT_HANDSHAKING:
            case FINISHED:
                return false;

            // Run any required delegated tasks.
            case NEED_TASK:
                runDelegatedTasks();
                // Returns before the result check, so the status is read again once the tasks have
                // run.
                return true;

            // Encrypt data and send to peer.
            case NEED_WRAP:
                handshakeNeedWrap();
                break;

            // Receive and decrypt data from peer.
            case NEED_UNWRAP:
                handshakeNeedUnwrap();
                break;
            default:
                // There should be no other expected states, so just let's fall
                // into the default section below and break out of the loop.
        }

        // If the SSLEngineResult status is BUFFER_UNDERFLOW or BUFFER_OVERFLOW
        // then stop the loop and return until the data is available or until
        // the network buffer is cleared so more data can be read. If the
        // SSLEngineResult status is CLOSED then stop the loop and return.
        switch (fEngineResult.getStatus()) {
            case BUFFER_UNDERFLOW:
            case BUFFER_OVERFLOW:
                Log.LOGGER.finest(fLogPrefix + "Processing of handshake stopping because of status " +
                    fEngineResult.getStatus());
                return false;
            case CLOSED:
                if (fSSLEngine.isOutboundDone()) {
                    if (!fSocketChannel.socket().isOutputShutdown()) {
                        // Output is intentionally left open here.
                    }
                }
                Log.LOGGER.finest(fLogPrefix + "Processing of handshake stopping because of status " +
                    fEngineResult.getStatus());
                return false;
            default:
                // Do nothing.
        }

        return true;
    }

    /**
     * Encrypt the network data to be sent to peer.
     *
     * @throws IOException if there is an IO problem.
     */
    private void handshakeNeedWrap() throws IOException {
        // Discards nothing, because every flush writes the whole buffer and leaves it empty.
        fNetSendBuffer.clear();

        // An empty source makes the engine produce only handshake or close records, never
        // application data.
        fEngineResult = fSSLEngine.wrap(ByteBuffer.allocate(0),
                                        fNetSendBuffer);

        if (fEngineResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            Log.LOGGER.finest(fLogPrefix + "SSLEngine is now CLOSED");

            try {
                flush();
            } catch (SocketException exception) {
                // The engine is closed and the peer may already have
                // closed the connection, so a failed flush is ignored.
            }
        } else {
            flush();
        }
    }

    /**
     * Read the peer encrypted data and decrypt it for use locally.
     *
     * @throws IOException if there is an IO problem.
     */
    private void handshakeNeedUnwrap() throws IOException {
        // Read and unwrap as much as possible (bytes that correspond to a
        // complete message) to the local buffer
        readAndUnwrap();
    }

    /**
     * Fills the fNetRecvBuffer by reading and unwrapping, if necessary.
     *
     * @return number of bytes unwrapped.
     * @throws IOException if an IO error occurs.
     */
    private int readAndUnwrap() throws IOException {
        // Already buffered network bytes are tried first; the socket is read only when they hold
        // no complete record.
        int bytesUnwrapped = 0;

        // Process any data in the network buffer.
        bytesUnwrapped = unwrap();

        if (fEngineResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
            // Read more data from the socket channel.
            Log.LOGGER.finest(fLogPrefix + "Unwrap failed because not enough bytes " +
                "in buffer - reading from socket channel.");

            // After inbound is done the socket is not read and EOF is assumed.
            final int bytesRead = fSSLEngine.isInboundDone() ?
                SSLByteChannel.EOF : fSocketChannel.read(fNetRecvBuffer);

            Log.LOGGER.finest(fLogPrefix + "Read " + bytesRead +
                " bytes from socket channel.");

            // EOF replaces the count only when nothing was unwrapped. A read of 0 on a
            // non-blocking socket leaves the count unchanged.
            if (bytesRead == SSLByteChannel.EOF) {
                // EOF if no other bytes have been read.
                bytesUnwrapped = (bytesUnwrapped == 0) ?
                    bytesRead : bytesUnwrapped;
            } else if (bytesRead != 0) {
                // Process any data in the network buffer.
                bytesUnwrapped += unwrap();
            }
        }

        return bytesUnwrapped;
    }

    /**
     * Decrypts the data that is in the fNetRecvBuffer to fAppRecvBuffer. Does
     * not perform any network IO. The returned position of fNetRecvBuffer is
     * were it was before the invocation, i.e., just after its limit.
     *
     * @return number of bytes unwrapped.
     * @throws SSLException if an IO error occurred.
     */
    private int unwrap() throws SSLException {
        // Requires fAppRecvBuffer empty and in write mode (position 0, limit capacity). So pos
        // below is always 0 and the engine has the whole buffer for one record.
        if (fAppRecvBuffer.remaining() != fAppRecvBuffer.capacity()) {
            throw new IllegalStateException(
                    "Not enough room in fAppRecvBuffer to unwrap "
                    + fAppRecvBuffer.remaining() + ", "
                    + fAppRecvBuffer.capacity());
        }
        // Capture original position
        final int pos = fAppRecvBuffer.position();
        // Switches to read mode so the engine sees what has arrived.
        fNetRecvBuffer.flip();

        // Example: 1500 bytes buffered and one 1200-byte record consumed; the compact below moves
        // the other 300 to the front so the next socket read appends to them.
        int oldNetRecvBytes = fNetRecvBuffer.remaining();

        fEngineResult = fSSLEngine.unwrap(fNetRecvBuffer, fAppRecvBuffer);

        Log.LOGGER.finest(fLogPrefix + "Unwrap consumed " +
                fEngineResult.bytesConsumed() + " bytes " +
                "(of the " + oldNetRecvBytes + " bytes available) and " +
                "produced " + fEngineResult.bytesProduced() + " bytes.");

        // Return the position of fNetRecvBuffer to the state it
        // was before this method was called which should be
        // just after its limit.
        fNetRecvBuffer.compact();

        return fAppRecvBuffer.position() - pos;
    }

    /**
     * Run any delegated tasks for the SSLEngine.
     */
    private void runDelegatedTasks() {
        // Tasks run on the calling thread while it holds this channel's lock, so reads and writes
        // wait for them.
        Runnable aTask;
        while ((aTask = fSSLEngine.getDelegatedTask()) != null) {
            Log.LOGGER.finest(fLogPrefix + "Running delegated task.");
            aTask.run();
        }
    }

    /**
     * Write the bytes in fNetSendBuffer to the underlying socket channel.
     *
     * @return the number of bytes written.
     * @throws IOException if an IO error occurs.
     */
    private int flush() throws IOException {
        fNetSendBuffer.flip();

        int bytesFlushed = 0;

        final int totalBytes = fNetSendBuffer.remaining();

        // Loops until every byte is out; a non-blocking channel that accepts 0 bytes is simply
        // retried.
        while (fNetSendBuffer.hasRemaining()) {
            final int bytesWritten = fSocketChannel.write(fNetSendBuffer);
            bytesFlushed += bytesWritten;
            Log.LOGGER.finest(fLogPrefix + "Flushed " + bytesFlushed +
                        " bytes (of " + totalBytes + " bytes) to socket channel.");
        }

        // Everything was written, so compact leaves the buffer empty in write mode for the next
        // wrap.
        fNetSendBuffer.compact();

        return bytesFlushed;
    }

    /**
     * Move the bytes from one buffer to another. Equivalent to copyBytes(src,
     * dst) followed by src.compact().
     *
     * @param src the buffer to copy bytes from.
     * @param dst the buffer to copy bytes to.
     * @return the number copied bytes.
     */
    private int moveBytes(final ByteBuffer src, final ByteBuffer dst) {
        // src must be in read mode and ends in write mode after the compact. Example: 30 bytes in
        // src and room for 20 in dst, so 20 are copied and the 10 left move to the front, position
        // 10.
        final int bytesCopied = copyBytes(src, dst);

        // Advance src buffer by amount read
        src.position(src.position() + bytesCopied);

        // Move remaining bytes to the beginning of buffer
        src.compact();

        return bytesCopied;
    }

    /**
     * Copies bytes from one buffer to another without consuming them.
     *
     * @param src the buffer to take bytes from.
     * @param dst the buffer to add bytes to.
     * @return the number of bytes that were copied.
     */
    private int copyBytes(final ByteBuffer src, final ByteBuffer dst) {
        final int bytesAdded;

        final int dstStart = dst.position();

        // The slice shares src's bytes but has its own position and limit, so src is not consumed
        // here.
        final ByteBuffer srcSlice = src.slice();

        // Capping the slice to dst's room keeps put from throwing BufferOverflowException.
        if (src.remaining() > dst.remaining()) {
            srcSlice.limit(dst.remaining());

        }

        dst.put(srcSlice);

        bytesAdded = dst.position() - dstStart;

        return bytesAdded;
    }

    @Override
    public String toString() {
        return "SSLByteChannel{"
            + "fSocketChannel=" + fSocketChannel
            + ", SSLUseClientMode=" + fSSLEngine.getUseClientMode()
            + '}';
    }
}
