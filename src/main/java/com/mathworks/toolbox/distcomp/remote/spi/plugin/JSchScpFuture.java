/*
 * Runs one scp transfer on a thread of its own, over an exec channel opened on a session leased
 * from JSchSessionLeaseSource. The constructor takes the lease, connects a channel running the scp
 * command, and builds the thread, but the thread does nothing until start() is called. The thread
 * calls the subclass's transfer(), which talks to the host's scp through the helpers here (acks,
 * control lines, error messages). The channel and lease are given back exactly once, by whichever
 * comes first of the thread ending or cancel(). Any failure is kept in fFailure and rethrown by
 * awaitEnd() after it joins the thread.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A copy in the scp protocol, with the host's {@code scp} program at the other end of an exec
 * channel of the host's leased session. The transfer runs on a thread of its own; the channel
 * and its lease are released when it ends or is cancelled.
 */
abstract class JSchScpFuture implements CopyFuture {

    /**
     * fFromRemote carries what the host's scp writes, and fToRemote feeds its input; both belong
     * to fChannel and stop working once it disconnects.
     */
    final InputStream fFromRemote;
    final OutputStream fToRemote;
    final String fLogIDString;

    private final Lease<JSchSessionLeaseSource.JSchSessionConnection> fLease;
    private final ChannelExec fChannel;
    private final Thread fTransfer;
    /**
     * Turns true on the first release(). It makes the disconnect and the lease release happen
     * once, and it lets the thread tell a cancelled copy from a real stream failure.
     */
    private final AtomicBoolean fReleased = new AtomicBoolean(false);
    /**
     * Written by the transfer thread and read by awaitEnd() once join() has returned; it stays
     * null when the copy succeeds or is cancelled without a protocol error.
     */
    private volatile ProtocolFulfillmentException fFailure;

    /**
     * Connects the channel running {@code scpCommand}; {@link #start()} starts the transfer.
     */
    JSchScpFuture(final String host, final ParameterMap parameters, final String scpCommand,
                  final String logIDString) throws DispatchException {
        fLogIDString = logIDString;
        // From here on the lease is held, so both catch blocks below must release it: no future
        // exists yet that could.
        fLease = JSchSessionLeaseSource.INSTANCE.getLease(host, parameters);
        try {
            fChannel = (ChannelExec) fLease.getLeasedConnection().getSession().openChannel("exec");
            fChannel.setCommand(scpCommand);
            // Both streams are taken before connect() so that no byte the remote scp sends early
            // is lost.
            fFromRemote = fChannel.getInputStream();
            fToRemote = fChannel.getOutputStream();
            fChannel.connect();
        } catch (JSchException e) {
            fLease.release();
            throw new CouldNotConnectJSchChannelException(logIDString, e);
        } catch (IOException e) {
            fLease.release();
            // The IOException is wrapped in a JSchException, so that callers only ever see the one
            // channel exception type.
            throw new CouldNotConnectJSchChannelException(logIDString, new JSchException(e.getMessage(), e));
        }
        fTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer();
                    Logger.LOGGER.fine(fLogIDString + ": finished");
                } catch (IOException e) {
                    // A cancelled copy fails on its closed channel: that is no failure to report.
                    if (!fReleased.get()) {
                        fFailure = new RemoteCopyIOException(e);
                    }
                } catch (ProtocolFulfillmentException e) {
                    fFailure = e;
                } finally {
                    // Runs on success and on failure alike. If cancel() has already released, the
                    // compareAndSet in release() fails and nothing is done twice.
                    release();
                }
            }
        }, "JSch copy: " + logIDString);
        // A daemon thread, so a stalled transfer does not keep the JVM from exiting.
        fTransfer.setDaemon(true);
    }

    /**
     * Exchanges the files with the host's scp.
     */
    abstract void transfer() throws IOException, ProtocolFulfillmentException;

    /**
     * Call once, after construction. A second call makes Thread.start throw
     * IllegalThreadStateException. Until this is called, awaitEnd() returns at once, because
     * join() on a thread that has not started does not wait.
     */
    final void start() {
        fTransfer.start();
    }

    @Override
    public void cancel() {
        // Disconnecting makes the running transfer fail on its streams. fReleased is already true
        // by then, so that failure is not recorded.
        release();
        Logger.LOGGER.fine(fLogIDString + " cancelled.");
    }

    @Override
    public boolean isRunning() {
        // False before start() and after the thread has ended, which includes its release.
        return fTransfer.isAlive();
    }

    @Override
    public void awaitEnd() throws InterruptedException, ProtocolFulfillmentException {
        // join() returns only after the thread's finally block has run, so the channel and lease
        // are already released when this returns or throws.
        fTransfer.join();
        if (fFailure != null) {
            throw fFailure;
        }
    }

    private void release() {
        if (fReleased.compareAndSet(false, true)) {
            fChannel.disconnect();
            fLease.release();
        }
    }

    /**
     * @return the path quoted for the remote user's shell.
     */
    static String quote(final String path) {
        // Wraps the path in single quotes and turns each ' into '\'' (close the quote, an escaped
        // quote, reopen). For example, it's becomes 'it'\''s'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Reads the answer to a message: 0 for success, else 1 or 2 with the host's error message.
     */
    void checkAck() throws IOException, ProtocolFulfillmentException {
        // read() returns -1 at end of stream, which is neither 0, 1 nor 2, so it ends in the
        // unexpected-answer IOException.
        final int answer = fFromRemote.read();
        if (answer == 0) {
            return;
        }
        if (answer == 1 || answer == 2) {
            // Always throws, so the IOException below is reached only for other answers.
            failWithRemoteMessage();
        }
        throw new IOException("scp protocol: unexpected answer " + answer);
    }

    /**
     * Throws the error message that the host sends after a 1 or a 2.
     */
    void failWithRemoteMessage() throws IOException, ProtocolFulfillmentException {
        // The message is the rest of the line that follows the 1 or 2 byte.
        throw new RemoteCopyErrorMessageException(readLine());
    }

    void sendAck() throws IOException {
        // A single zero byte tells the host's scp that all is well. The flush sends it now rather
        // than leaving it buffered.
        fToRemote.write(0);
        fToRemote.flush();
    }

    void writeLine(final String line) throws IOException {
        // scp control lines end in a newline. The flush makes the host see the line before this
        // side waits for its answer.
        fToRemote.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        fToRemote.flush();
    }

    String readLine() throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time, so nothing past the newline is taken from the stream; the
        // newline itself is dropped. For example, the bytes o k \n give "ok". An end of stream
        // before the newline is an error.
        for (int b = fFromRemote.read(); b != '\n'; b = fFromRemote.read()) {
            if (b < 0) {
                throw new IOException("scp protocol: unexpected end of stream");
            }
            line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The host's scp reported an error. */
    private static final class RemoteCopyErrorMessageException extends ProtocolFulfillmentException {
        /**
         * Built once, in the constructor, from the host's message; both the plain and the
         * localized message return it.
         */
        private final BaseMsgID fBaseMsgID;

        RemoteCopyErrorMessageException(final String message) {
            fBaseMsgID = new remote.RemoteCopyErrorMessage(message);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /** The transfer failed on its streams or files. */
    private static final class RemoteCopyIOException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteCopyIOException(final IOException e) {
            // The IOException is kept as the cause.
            super(e);
            fBaseMsgID = new remote.RemoteCopyIO();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
