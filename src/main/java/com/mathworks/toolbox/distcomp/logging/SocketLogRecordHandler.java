/*
 * Sends each log record that passes this handler's level and filter to a receiver over a TCP
 * connection, as a serialized Java object. The constructor connects at once, and the socket and
 * object stream it creates are shared by publish, flush and close. All three are synchronized, so
 * records from different threads never interleave on the stream. A failed write triggers one
 * attempt to reconnect to the host and port that were stored.
 */
package com.mathworks.toolbox.distcomp.logging;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Handler that forwards log records as serialized objects over a socket.
 */
public final class SocketLogRecordHandler extends Handler {
    /**
     * Not final: publish swaps in a new socket and stream when a write fails.
     */
    private Socket fSocket;
    private ObjectOutputStream fObjectOutputStream;
    private final String fHost;
    private final int fPort;

    /**
     * Constructor
     * @param host    The host to which log records should be forwarded
     * @param port    The port on which the receiver is listening
     */
    private SocketLogRecordHandler(final String host, final int port) throws IOException {
        // The connection is opened at construction, so an unreachable receiver makes the
        // constructor throw IOException rather than failing later.
        this.fSocket = new Socket(host, port);
        this.fHost = host;
        this.fPort = port;
        // The ObjectOutputStream writes its stream header here, but the buffer may hold it until
        // the first flush.
        this.fObjectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fSocket.getOutputStream()));
    }

    /**
     * Constructor
     */
    public SocketLogRecordHandler(final int port) throws IOException {
        this("localhost", port);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void publish(final LogRecord record) {
        // Records below the handler's level, or rejected by its filter, are dropped before
        // anything is written.
        if (!isLoggable(record)) {
            return;
        }
        try {
            fObjectOutputStream.writeObject(record);
        }
        catch (Exception e) {
            // The failure is reported with the record's message, and then whatever is buffered is
            // pushed out before reconnecting.
            reportError(record.getMessage(), e, ErrorManager.WRITE_FAILURE);
            // Make sure we deliver what we've got
            flush();
            // A lost server will not be recognized by the client if logging is very active, so reconnect.
            // Unfortunately, we might get multiple errors about failing to write our whole buffer each time we send
            try {
                // Host and port are kept in fields so the same receiver can be reached again after
                // a lost connection.
                fSocket = new Socket(fHost, fPort);
                fObjectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fSocket.getOutputStream()));
            }
            catch (IOException ioe) {
                // Still can't connect
                // There's little we can do except report that it's gone
                reportError("Failed to create new socket after error. Logging will terminate.", e, ErrorManager.WRITE_FAILURE);
            }
        }
        // Make sure that a lost server does not cause a lot of memory usage
        // Even if we could establish a new connection, we still need to free memory
        // We will keep the current socket as we hope it's valid
        flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void flush() {
        try {
            // Flushing on every publish means each record is sent at once, and a dead connection
            // does not let buffered bytes grow.
            fObjectOutputStream.flush();
            // Objects are cached by default.
            // As we don't write to a file, it's fine to se reset.
            fObjectOutputStream.reset();
        }
        catch (Exception e) {
            reportError(null, e, ErrorManager.FLUSH_FAILURE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void close() throws SecurityException {
        try {
            // Only the socket is closed; the object stream is not flushed here, so call flush
            // first if buffered data must be delivered.
            fSocket.close();
        }
        catch (Exception e) {
            reportError(null, e, ErrorManager.CLOSE_FAILURE);
        }
    }

    @Override
    public synchronized String toString() {
        return "SocketStreamHandler{" +
               "fSocket=" + fSocket +
               '}';
    }
}
