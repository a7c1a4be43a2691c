package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static com.mathworks.toolbox.parallel.pctutil.logging.Log.LOG;

/**
 * Receives serialized log records over a socket and passes them to a Handler.
 */
public final class SocketLogRecordReceiver implements Runnable {
    private final ServerSocket fServerSocket;
    private final Handler fHandler;
    private final CountDownLatch fLatch;

    public static int startSocketLogRecordReceiver(final Handler handler)
            throws IOException, InterruptedException {
        // Only local senders are expected, so listen on the loopback interface only.
        final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final SocketLogRecordReceiver receiver =
                    new SocketLogRecordReceiver(serverSocket, handler, latch);
            final ThreadFactory factory =
                    NamedThreadFactory.createDaemonThreadFactory(handler.toString() + " " +
                            SocketLogRecordReceiver.class.getSimpleName(), LOG);
            factory.newThread(receiver).start();
            latch.await();
            return serverSocket.getLocalPort();
        } catch (final InterruptedException | RuntimeException e) {
            serverSocket.close();
            throw e;
        }
    }

    /**
     * Constructor
     */
    private SocketLogRecordReceiver(final ServerSocket serverSocket,
                                    final Handler handler,
                                    final CountDownLatch latch) {
        this.fServerSocket = serverSocket;
        this.fHandler = handler;
        this.fLatch = latch;
    }

    /**
     * Repeatedly accept connections on the server socket, read messages from each,
     * and dispatch the messages to the provided Handler.
     * <p>
     * Log all exceptions.
     */
    @Override
    public void run() {
        LOG.finest("Started run() of " + this);
        fLatch.countDown();
        try {
            while (!fServerSocket.isClosed()) {
                doOneAcceptAndRedirect();
            }
        } finally {
            try {
                // The postcondition of this method is that the input socket has closed,
                // so to be sure of this we have to close it rather than assume it has
                // died for some reason.
                fServerSocket.close();
                LOG.log(Level.FINEST, "Finished run() of " + this);
            } catch (final IOException e) {
                LOG.log(Level.WARNING, "Exception during close() of socket for " + this);
            }
        }
    }
    
    private void doOneAcceptAndRedirect() {
        try {
            // The precondition of this method is that the input socket is open.
            // The postcondition of this method is that it has closed, which
            // it does because we close it.
            final Socket socket = fServerSocket.accept();
            try {
                LOG.finest("accepted " + socket);
                redirect(socket);
            } finally {
                try {
                    socket.close();
                } catch (final IOException e) {
                    LOG.log(Level.WARNING, "Exception while closing "+socket+" for " + this, e);
                }
            }
        } catch (final IOException e) {
            LOG.log(Level.WARNING, "Exception during doOneAcceptAndRedirect() for " + this, e);
        }
    }
    
    private void redirect(final Socket socket) {
        // If nothing goes wrong, the postcondition of this method is that
        // the socket has closed. If something does go wrong then the socket
        // should still have been closed by our caller.
        ObjectInputStream ois = null;
        try {
            LOG.finest("about to get ObjectInputStream from " + socket);
            ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            ois.setObjectInputFilter(SocketLogRecordReceiver::checkLogRecordClass);
            LOG.finest("got ObjectInputStream from " + socket);
            while (true) {
                final LogRecord lr = (LogRecord)ois.readObject();
                fHandler.publish(lr);
            }
        } catch (final EOFException e) {
            // Normal shutdown: the other side closed the socket file.
            LOG.log(Level.FINEST, "End of file while redirecting for " + this, e);
        } catch (final IOException e) {
            LOG.log(Level.WARNING, "IOException while redirecting for " + this, e);
        } catch (final ClassNotFoundException e) {
            LOG.log(Level.WARNING, "Class not found while redirecting for " + this, e);
        } catch (final ClassCastException e) {
            LOG.log(Level.WARNING, "An object that is not a log record while redirecting for " + this, e);
        } finally {
            if (null != ois) {
                try {
                    // It might be the case that ois is a loose wrapper over socket, 
                    // but to be sure of the post-condition we actually close it.
                    ois.close();
                } catch (final IOException e) {
                    LOG.log(Level.WARNING, "Exception closing input stream for " + this, e);
                }
            }
        }
    }

    /**
     * Lets through only the classes of which a log record is made: the record, its level, the
     * exception it carries with its stack trace and suppressed list, and their strings.
     */
    private static ObjectInputFilter.Status checkLogRecordClass(final ObjectInputFilter.FilterInfo info) {
        Class<?> serialClass = info.serialClass();
        while (serialClass != null && serialClass.isArray()) {
            serialClass = serialClass.getComponentType();
        }
        if (serialClass == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        final boolean partOfARecord = serialClass.isPrimitive() || serialClass == LogRecord.class
                || serialClass == String.class || serialClass == StackTraceElement.class
                || Level.class.isAssignableFrom(serialClass) || Throwable.class.isAssignableFrom(serialClass)
                || serialClass == ArrayList.class || serialClass == Collections.emptyList().getClass();
        return partOfARecord ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
    }

    @Override
    public String toString() {
        return "SocketLogRecordReceiver{" +
               "fServerSocket=" + fServerSocket +
               ", fHandler=" + fHandler +
               '}';
    }
}
