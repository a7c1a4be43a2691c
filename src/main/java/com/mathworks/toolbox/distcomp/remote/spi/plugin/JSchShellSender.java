/*
 * Runs shell commands as the "jschshell" protocol. sendAndRun() joins the command's words, leases
 * the host's shared session, opens an exec channel and takes its three streams, connects it, and
 * hands channel and lease to a JSchShellFuture. The future has no thread of its own: it learns
 * that the command has ended by polling the channel every 50 ms. awaitEnd() or cancel(), whichever
 * comes first, disconnects the channel and releases the lease, and an AtomicBoolean makes sure
 * this happens only once. execute() is the generic entry point and passes straight on to
 * sendAndRun().
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs shell commands over SSH with JSch, each on an exec channel of the host's leased session.
 */
public final class JSchShellSender implements ShellCommandSender {

    private static final String PROTOCOL_NAME = "jschshell";
    private static final String PROTOCOL_TYPE = "ssh";

    // How often a future looks whether its channel has closed.
    private static final long POLL_MILLIS = 50L;

    @Override
    public ParameterSet getParameterSet() {
        // The same SSH parameter set as JSchTunneler, so one parameter map serves both.
        return SshParameter.SSH_PARAMETER_SET;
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
     * The words of the command are joined with spaces into the command string that the remote
     * user's shell runs.
     */
    @Override
    public ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameters)
        throws DispatchException {
        // The map is checked before any lease is taken.
        parameters.checkParameters(getParameterSet());
        final StringBuilder commandString = new StringBuilder();
        // The words are joined without quoting, so the remote shell splits and expands them again.
        // For example, ["ls", "-l", "/tmp"] becomes "ls -l /tmp".
        for (final String word : command.getCommand()) {
            if (commandString.length() > 0) {
                commandString.append(' ');
            }
            commandString.append(word);
        }
        // Used to name the command in log lines and exception messages.
        final String logIDString = host + " " + commandString;

        // On success the lease passes to the future, which releases it; on failure the catch
        // blocks below release it.
        final Lease<JSchSessionLeaseSource.JSchSessionConnection> lease = JSchSessionLeaseSource.INSTANCE.getLease(host, parameters);
        try {
            final ChannelExec channel = (ChannelExec) lease.getLeasedConnection().getSession().openChannel("exec");
            channel.setCommand(commandString.toString());
            // The streams must be taken before the channel connects, or early output is lost.
            final InputStream output = channel.getInputStream();
            final InputStream error = channel.getErrStream();
            final OutputStream input = channel.getOutputStream();
            channel.connect();
            Logger.LOGGER.fine(logIDString + " started");
            return new JSchShellFuture(channel, lease, output, error, input, logIDString);
        } catch (JSchException e) {
            // No future exists to release the lease, so it is released here before throwing.
            lease.release();
            throw new CouldNotConnectJSchChannelException(logIDString, e);
        } catch (IOException e) {
            lease.release();
            // Wrapped so that both failures surface as CouldNotConnectJSchChannelException.
            throw new CouldNotConnectJSchChannelException(logIDString, new JSchException(e.getMessage(), e));
        }
    }

    @Override
    public Future execute(final Command command, final String host, final ParameterMap parameters)
        throws DispatchException {
        // The command must be a ShellCommand; any other type fails the cast with
        // ClassCastException.
        return sendAndRun((ShellCommand) command, host, parameters);
    }

    /**
     * A command running on an exec channel. The channel's lease is released once the command has
     * ended or been cancelled.
     */
    private static final class JSchShellFuture implements ShellFuture {
        private final ChannelExec fChannel;
        private final Lease<JSchSessionLeaseSource.JSchSessionConnection> fLease;
        private final InputStream fOutput;
        private final InputStream fError;
        private final OutputStream fInput;
        private final String fLogIDString;
        /**
         * Set by the first release(), from either cancel() or awaitEnd().
         */
        private final AtomicBoolean fReleased = new AtomicBoolean(false);

        JSchShellFuture(final ChannelExec channel, final Lease<JSchSessionLeaseSource.JSchSessionConnection> lease,
                        final InputStream output, final InputStream error, final OutputStream input,
                        final String logIDString) {
            fChannel = channel;
            fLease = lease;
            fOutput = output;
            fError = error;
            fInput = input;
            fLogIDString = logIDString;
        }

        @Override
        public void cancel() {
            release();
            Logger.LOGGER.fine(fLogIDString + " cancelled.");
        }

        @Override
        public boolean isRunning() {
            // False as soon as the future is released, even if the remote command may still be
            // running.
            return !fReleased.get() && !fChannel.isClosed();
        }

        @Override
        public void awaitEnd() throws InterruptedException {
            while (isRunning()) {
                Thread.sleep(POLL_MILLIS);
            }
            // Reached once the channel has closed; it releases the channel and lease unless
            // cancel() already did.
            release();
        }

        @Override
        public boolean isExitStatusOfRemoteCommand() {
            // The status is the remote command's own, read from the channel; compare rsh, where it
            // is the local program's.
            return true;
        }

        /**
         * -1 when the command was cancelled or the server sent no exit status.
         */
        @Override
        public int getExitStatus() throws InterruptedException {
            // Waits for the end, so the channel has closed or been released before its status is
            // read.
            awaitEnd();
            return fChannel.getExitStatus();
        }

        @Override
        public InputStream getInputStream() {
            // fOutput carries the command's standard output, which is read here as an input
            // stream; getOutputStream() in the same way returns the command's standard input.
            return fOutput;
        }

        @Override
        public InputStream getErrorStream() {
            return fError;
        }

        @Override
        public OutputStream getOutputStream() {
            return fInput;
        }

        /**
         * Output the channel had received stays readable after it disconnects.
         */
        private void release() {
            // The compareAndSet makes a concurrent cancel() and awaitEnd() release only once.
            if (fReleased.compareAndSet(false, true)) {
                fChannel.disconnect();
                fLease.release();
                // Logged after the disconnect, so a cancelled command shows the status from the
                // note on getExitStatus().
                Logger.LOGGER.fine(fLogIDString + " ended with exit status " + fChannel.getExitStatus());
            }
        }
    }
}
