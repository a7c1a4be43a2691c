/*
 * Runs a single request and reply loop. The constructor binds the socket, asyncRun starts serve on
 * one daemon thread, and close stops it. serve waits for a request, hands it to the dispatcher and
 * sends back the buffer the dispatcher returns. It handles one request at a time, so a slow
 * dispatch delays every later request. The volatile flag is the only state shared between close
 * and the loop, and the loop reads it between receives, so a stop takes effect within about one
 * receive timeout.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.ipc.AbstractNativeSocket;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Binds a socket to an endpoint and, on a thread of its own, answers each request with what the
 * dispatcher makes of it. The thread ends when the server is closed or the socket fails.
 */
public class ReplySocketServer implements AutoCloseable {

    /** How long one receive waits before the loop checks whether it should stop. */
    private static final long RECEIVE_TIMEOUT_IN_MILLISECONDS = 1000L;

    /** How long a reply may wait to be queued. */
    private static final long SEND_TIMEOUT_IN_MILLISECONDS = 1000L;

    private final ReplySocket fSocket;
    private final IDispatcher fDispatcher;
    /**
     * A single thread means at most one serve loop runs, and requests are answered strictly one
     * after another.
     */
    private final ExecutorService fExecutorService = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory("ReplySocketServer", Log.LOGGER));
    /**
     * close writes this on the caller's thread and the loop reads it. It is volatile so the loop
     * sees the change.
     */
    private volatile boolean fIsClosing = false;

    /**
     * @throws IOException if the endpoint cannot be bound, for example because another server
     *         holds it
     */
    public ReplySocketServer(Endpoint endpoint, IDispatcher dispatcher) throws IOException {
        fSocket = new ReplySocket();
        // Binding in the constructor reports a taken endpoint to the caller at once, instead of
        // failing later on the server thread.
        fSocket.bind(endpoint);
        fDispatcher = dispatcher;
    }

    /**
     * Starts serving requests on the server's thread.
     */
    public void asyncRun() {
        fExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        // Shutting down right after submitting lets the executor's thread end once serve returns,
        // which is what awaitTermination waits for. A second asyncRun call is rejected by the
        // shut-down executor.
        fExecutorService.shutdown();
    }

    /**
     * @return true if the server's thread has ended within the timeout
     */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return fExecutorService.awaitTermination(timeout, unit);
    }

    @Override
    public void close() throws IOException {
        // The flag is set first, so the loop leaves at its next check instead of serving another
        // request.
        fIsClosing = true;
        fExecutorService.shutdown();
        try {
            // The loop notices the flag after its current receive.
            fExecutorService.awaitTermination(2 * RECEIVE_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller; the socket is still closed below.
            Thread.currentThread().interrupt();
        }
        // The socket is closed only after the wait, so a receive in progress normally finishes
        // first. If the wait times out, the loop may see an IOException, which is not logged
        // because the flag is already set.
        fSocket.close();
    }

    private void serve() {
        try {
            while (!fIsClosing) {
                // Waits at most one second, so even with no traffic the loop rechecks the flag
                // every second.
                final ByteBuffer request = fSocket.recv(RECEIVE_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
                // A receive that timed out returns null, which is not an error.
                if (request == null) {
                    continue;
                }
                final ByteBuffer reply;
                try {
                    // Only runtime exceptions are caught here. An InterruptedException from
                    // dispatch ends the whole loop below.
                    reply = fDispatcher.dispatch(request);
                } catch (RuntimeException e) {
                    // The client gets no reply and sees its request time out.
                    Log.LOGGER.log(Level.WARNING, "ReplySocketServer: Request could not be dispatched.", e);
                    continue;
                }
                // A false result only logs a warning, and the loop goes on to the next request.
                if (!fSocket.send(reply, SEND_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
                    Log.LOGGER.warning("ReplySocketServer: Failed to send a reply within the given timeout.");
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status on the server thread; the loop has already ended.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // close may close the socket during a receive, so an IOException then is expected.
            // Only failures outside a close are logged.
            if (!fIsClosing) {
                Log.LOGGER.log(Level.SEVERE, "ReplySocketServer: Socket failed, the server stops.", e);
            }
        }
    }

    /**
     * The bound end of the request and reply exchange.
     */
    private static final class ReplySocket extends AbstractNativeSocket {
        ReplySocket() throws IOException {
            // Uses the base class constructor with the kind "reply", the counterpart of the
            // "request" kind that RequestSocket passes.
            super("reply");
        }
    }
}
