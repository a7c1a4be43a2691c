/*
 * Sends a shell command and its environment as one message over a leased peer session to a host,
 * and returns a future that turns the replies into streams and an exit status. sendAndRun checks
 * the parameters, copies the environment, leases a session for the host and parameters, and
 * creates the future. Only then does it send, naming the future as the observer of the replies.
 * From then on the future owns the lease. Output messages are written into its pipes. The exit
 * message, an abort or a cancel ends it exactly once: the pipes close, the lease is released and
 * waiters wake.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionExitMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionOutputMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ShellParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Runs shell commands on a Windows host through its remote execution service, which a
 * {@link PeerSCMessageSession} starts there and talks to over peer messaging; the sessions are
 * leased per host and parameters from {@link PeerMessageSessionLeaseSource}. The service answers
 * a command with its output and, last, its exit status.
 */
final class PeerSCShellSender implements ShellCommandSender {

    private static final String PROTOCOL_NAME = "peersc-shell";
    private static final String PROTOCOL_TYPE = "peersc";

    /**
     * Parameters of the remote execution service.
     */
    static class PeerSCParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        private enum Key implements Parameter.PersistentKey {
            PORT
        }

        /** The service's port, that of the default base port by default. */
        static final Parameter<Integer> PORT = new PeerSCParameter<Integer>(Key.PORT, Integer.class,
            PortConfig.getRemoteExecutionPort(PortConfig.DEFAULT_BASE_PORT));

        private PeerSCParameter(final Parameter.PersistentKey key, final Class<V> valueClass, final V suggestedValue) {
            super(key, false, false, valueClass, suggestedValue);
        }

        @Override
        protected String getSimpleName() {
            return PeerSCParameter.class.getSimpleName();
        }
    }

    /**
     * Every call is checked against this set: the port, the MATLAB root and the local environment.
     */
    private static final ParameterSet PEER_SC_PARAMETER_SET = new ParameterSet(
        PeerSCParameter.PORT, PathUtils.MatlabRootParameter.MATLAB_ROOT, ShellParameter.LOCAL_ENVIRONMENT);

    @Override
    public ParameterSet getParameterSet() {
        return PEER_SC_PARAMETER_SET;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    @Override
    public ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameters)
        throws DispatchException {
        // The check comes first, so parameters outside the set fail before any session is leased.
        parameters.checkParameters(PEER_SC_PARAMETER_SET);
        final Environment environment = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        // LinkedHashMap keeps the order in which the environment lists its names.
        final Map<String, String> variables = new LinkedHashMap<String, String>();
        if (environment != null) {
            for (final String name : environment.keySet()) {
                variables.put(name, environment.get(name));
            }
        }
        final RemoteExecutionCommandMessage message = new RemoteExecutionCommandMessage(command.getCommand(), variables,
            environment != null && environment.clearBeforeSetting());
        // Each call takes its own lease, and the future releases it when the command ends.
        final Lease<PeerMessageSession> lease = PeerMessageSessionLeaseSource.INSTANCE.getLease(
            new PeerSCHostParameterKey(host, parameters));
        // The future is created before the send, so replies that arrive at once already have their
        // observer.
        final PeerSCShellFuture future = new PeerSCShellFuture(lease, host + " " + command.getCommand());
        lease.getLeasedConnection().sendCommandMessage(message, future);
        return future;
    }

    @Override
    public Future execute(final Command command, final String host, final ParameterMap parameters)
        throws DispatchException {
        // Only ShellCommand is accepted; any other Command type fails with ClassCastException.
        return sendAndRun((ShellCommand) command, host, parameters);
    }

    /**
     * A command running under the service: its output arrives in return messages, and the exit
     * status message ends it. The session's lease is released when it ends or is cancelled.
     */
    private static final class PeerSCShellFuture implements ShellFuture, MessageObserver {
        /**
         * Each pipe buffers 64 KiB, and a write from completed blocks while that much is unread,
         * so callers must drain both streams while the command runs.
         */
        private static final int PIPE_SIZE = 64 * 1024;

        private final Lease<PeerMessageSession> fLease;
        private final String fLogIDString;
        /**
         * The messaging side writes these in completed; the caller reads them through
         * getInputStream and getErrorStream.
         */
        private final PipedOutputStream fOutputSink = new PipedOutputStream();
        private final PipedOutputStream fErrorSink = new PipedOutputStream();
        private final PipedInputStream fOutput;
        private final PipedInputStream fError;
        /**
         * end counts this down once; isRunning and awaitEnd read it.
         */
        private final CountDownLatch fEnded = new CountDownLatch(1);
        /**
         * Guards end, so the lease is released once, whichever of exit, abort or cancel comes
         * first.
         */
        private final AtomicBoolean fReleased = new AtomicBoolean(false);
        /**
         * Stays -1 unless the exit message arrives, so a cancelled or aborted command never gets a
         * real status.
         */
        private volatile int fExitStatus = -1;
        /**
         * Set before end opens the latch, so a waiter woken by it sees the value.
         */
        private volatile boolean fAborted;

        PeerSCShellFuture(final Lease<PeerMessageSession> lease, final String logIDString) {
            fLease = lease;
            fLogIDString = logIDString;
            try {
                fOutput = new PipedInputStream(fOutputSink, PIPE_SIZE);
                fError = new PipedInputStream(fErrorSink, PIPE_SIZE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Nothing needs preparing; the sequence number and destinations are not used.
         */
        @Override
        public void expectReturnsFrom(final long seqNum, final List<Instance> destinations) {
        }

        @Override
        public void completed(final ReturnMessage message, final Instance source) {
            if (message instanceof RemoteExecutionOutputMessage) {
                final RemoteExecutionOutputMessage output = (RemoteExecutionOutputMessage) message;
                // Output that arrives after the end goes to a closed pipe and fails with
                // IOException, which is only logged.
                try {
                    (output.isError() ? fErrorSink : fOutputSink).write(output.getData());
                } catch (IOException e) {
                    Log.LOGGER.log(Level.FINE, fLogIDString + ": output not read", e);
                }
            } else if (message instanceof RemoteExecutionExitMessage) {
                // The exit message is taken as the last one; any output after it is dropped.
                fExitStatus = ((RemoteExecutionExitMessage) message).getExitStatus();
                end();
            }
        }

        @Override
        public void aborted(final long seqNum, final Instance destination) {
            // Set before end, so awaitEnd reports the abort.
            fAborted = true;
            end();
        }

        @Override
        public void cancel() {
            // Ends the future here without the abort flag, so awaitEnd returns normally and
            // getExitStatus gives -1 unless the exit status had already arrived.
            end();
        }

        @Override
        public boolean isRunning() {
            return fEnded.getCount() > 0;
        }

        @Override
        public void awaitEnd() throws InterruptedException, ProtocolFulfillmentException {
            // Blocks until end has run once.
            fEnded.await();
            if (fAborted) {
                throw new PeerSCCommandAbortedException(fLogIDString);
            }
        }

        @Override
        public boolean isExitStatusOfRemoteCommand() {
            return true;
        }

        @Override
        public int getExitStatus() throws InterruptedException, ProtocolFulfillmentException {
            // Waits for the end first, so an abort throws here instead of giving -1.
            awaitEnd();
            return fExitStatus;
        }

        @Override
        public InputStream getInputStream() {
            return fOutput;
        }

        @Override
        public InputStream getErrorStream() {
            return fError;
        }

        /**
         * The service takes no input: what is written here is dropped.
         */
        @Override
        public OutputStream getOutputStream() {
            return OutputStream.nullOutputStream();
        }

        private void end() {
            if (fReleased.compareAndSet(false, true)) {
                try {
                    // Closing the sinks lets readers reach end of stream once they have read what
                    // is buffered.
                    fOutputSink.close();
                    fErrorSink.close();
                } catch (IOException e) {
                    Log.LOGGER.log(Level.FINE, fLogIDString + ": output not closed", e);
                }
                // The lease is released before the latch opens, so when awaitEnd returns the
                // session has already been given back.
                fLease.release();
                fEnded.countDown();
                Log.LOGGER.fine(fLogIDString + " ended with exit status " + fExitStatus);
            }
        }
    }

    /** The peer session ended before the command did. */
    private static final class PeerSCCommandAbortedException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        PeerSCCommandAbortedException(final String logIDString) {
            // Both message getters return this message id, filled with the host and the command
            // text.
            fBaseMsgID = new remote.PeerSCCommandAborted(logIDString);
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
