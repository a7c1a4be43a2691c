package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ShellParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * remote protocol {@link com.mathworks.toolbox.distcomp.remote.spi.CommandSender} which runs
 * shell commands on a Windows host through the MDCS Remote Execution Service: the service is
 * installed and started there with the host's service control, and the command goes to it over
 * peer messaging. Sessions to a host are leased from {@link PeerMessageSessionLeaseSource}.
 */
public final class PeerSCShellSender implements ShellCommandSender {

    private static final String PROTOCOL_NAME = "peersc-shell";
    private static final String PROTOCOL_TYPE = "winsc";

    /**
     * Parameter keys of the protocol.
     * @param <V> parameter type
     */
    public static class PeerSCParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        private enum Key implements Parameter.PersistentKey {
            PORT;
        }

        /**
         * The port that the remote execution service listens on: by default the remote execution
         * port of the default base port.
         */
        public static final Parameter<Integer> PORT =
            new PeerSCParameter<Integer>(Key.PORT, false, false, Integer.class,
                                         PortConfig.getRemoteExecutionPort(PortConfig.DEFAULT_BASE_PORT));

        private PeerSCParameter(final PersistentKey key,
                                final boolean required,
                                final boolean promptFor,
                                final Class<V> type,
                                final V defaultValue) {
            super(key, required, promptFor, type, defaultValue);
        }

        @Override protected String getSimpleName() {
            return PeerSCParameter.class.getSimpleName();
        }
    }

    public static final ParameterSet PEER_SC_PARAMETER_SET = new ParameterSet(
        PeerSCParameter.PORT,
        PathUtils.MatlabRootParameter.MATLAB_ROOT,
        ShellParameter.LOCAL_ENVIRONMENT
        );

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

    /**
     * Leases the session to the host's service (starting the service and connecting on first
     * use), sends the command and returns at once; the lease is released when the command ends.
     */
    @Override
    public ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameterMap)
        throws DispatchException {
        parameterMap.checkParameters(PEER_SC_PARAMETER_SET);
        final Lease<PeerMessageSession> lease =
            PeerMessageSessionLeaseSource.INSTANCE.getLease(new PeerSCHostParameterKey(host, parameterMap));
        final RemoteExecutionCommandMessage message =
            new RemoteExecutionCommandMessage(command.getCommand(), parameterMap.get(ShellParameter.LOCAL_ENVIRONMENT));
        final PeerSCShellFuture future = new PeerSCShellFuture(lease, message, host);
        try {
            lease.getLeasedConnection().sendCommandMessage(message, future);
        } catch (RuntimeException e) {
            future.release();
            throw e;
        }
        return future;
    }

    @Override
    public Future execute(final Command command, final String host, final ParameterMap parameterMap)
        throws DispatchException {
        return sendAndRun((ShellCommand) command, host, parameterMap);
    }

    /**
     * A command sent to the service. Its output streams hold what the service returns, and can be
     * read once the command has ended; the service takes no input.
     */
    private static final class PeerSCShellFuture extends AbstractMessageObserver implements ShellFuture {
        private final Lease<PeerMessageSession> fLease;
        private final RemoteExecutionCommandMessage fMessage;
        private final String fLogIDString;
        private final CountDownLatch fEnded = new CountDownLatch(1);
        private final AtomicBoolean fReleased = new AtomicBoolean(false);
        private volatile RemoteExecutionCommandMessage.Result fResult = null;

        PeerSCShellFuture(final Lease<PeerMessageSession> lease, final RemoteExecutionCommandMessage message, final String host) {
            fLease = lease;
            fMessage = message;
            fLogIDString = host + " " + message.getCommand();
        }

        @Override
        public void completed(final ReturnMessage message, final Instance source) {
            if (message instanceof RemoteExecutionCommandMessage.Result) {
                fResult = (RemoteExecutionCommandMessage.Result) message;
            }
            Log.LOGGER.fine(fLogIDString + " ended");
            release();
        }

        @Override
        public void aborted(final long seqNum, final Instance destination) {
            Log.LOGGER.fine(fLogIDString + " aborted: the service went away");
            release();
        }

        @Override
        public void cancel() {
            if (isRunning()) {
                fLease.getLeasedConnection().sendMessage(new RemoteExecutionMessage(fMessage.getSequenceNumber()));
                Log.LOGGER.fine(fLogIDString + " cancelled.");
            }
            release();
        }

        @Override
        public boolean isRunning() {
            return fEnded.getCount() > 0;
        }

        @Override
        public void awaitEnd() throws InterruptedException {
            fEnded.await();
        }

        @Override
        public boolean isExitStatusOfRemoteCommand() {
            return true;
        }

        /**
         * -1 when the command was cancelled or the service ended without answering.
         */
        @Override
        public int getExitStatus() throws InterruptedException {
            awaitEnd();
            final RemoteExecutionCommandMessage.Result result = fResult;
            return result == null ? -1 : result.getExitStatus();
        }

        @Override
        public InputStream getInputStream() {
            return new ResultStream(false);
        }

        @Override
        public InputStream getErrorStream() {
            return new ResultStream(true);
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(final int b) throws IOException {
                    throw new IOException(fLogIDString + ": the remote execution service takes no input");
                }
            };
        }

        void release() {
            if (fReleased.compareAndSet(false, true)) {
                fLease.release();
                fEnded.countDown();
            }
        }

        /**
         * Waits for the command to end on the first read, then reads what the service returned.
         */
        private final class ResultStream extends InputStream {
            private final boolean fIsError;
            private InputStream fBytes = null;

            ResultStream(final boolean isError) {
                fIsError = isError;
            }

            private InputStream bytes() throws IOException {
                if (fBytes == null) {
                    try {
                        awaitEnd();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException(fLogIDString + ": interrupted", e);
                    }
                    final RemoteExecutionCommandMessage.Result result = fResult;
                    fBytes = new ByteArrayInputStream(result == null ? new byte[0]
                                                      : fIsError ? result.getError() : result.getOutput());
                }
                return fBytes;
            }

            @Override
            public int read() throws IOException {
                return bytes().read();
            }

            @Override
            public int read(final byte[] b, final int off, final int len) throws IOException {
                return bytes().read(b, off, len);
            }
        }
    }
}
