/*
 * Runs copy, list, remove and make-directory commands over SFTP. Each call checks the parameters,
 * leases a session for the host, opens and connects an SFTP channel on it, and starts a daemon
 * thread. That thread runs the work for the command type in SftpFuture. The thread fills the
 * future's attribute map and its missing and removed sets, which the getters read only after
 * joining the thread. The channel and the lease are freed exactly once, either when the work ends
 * or on cancel.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Copies, lists, removes and makes files on a host over SFTP with JSch, on an SFTP channel of the
 * host's leased session. A copy names its target exactly: the local file becomes the remote path,
 * or the remote path the local file, directories with everything in them that is not excluded.
 * Each future records the attributes of the remote files it copied or listed, keyed by remote
 * path, and the remote paths it found missing or removed.
 */
public final class JSchSFTPCopier implements FileSystemManipulator {

    private static final String PROTOCOL_NAME = "jschsftp";
    private static final String PROTOCOL_TYPE = "sftp";

    @Override
    public ParameterSet getParameterSet() {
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
        return CopyCommand.class;
    }

    @Override
    public FileSystemManipulatorFuture copyFile(final CopyCommand command, final String hostname,
                                                final ParameterMap parameters) throws DispatchException {
        // A copy to the host whose local file is absent fails before any connection is made. A
        // copy from the host whose remote file is absent instead ends up in the missing set.
        if (command instanceof CopyToRemoteCommand && !command.getLocalFile().exists()) {
            throw new JSchCopyFileDoesNotExistException(command.getLocalFile());
        }
        return start(command, hostname, parameters);
    }

    @Override
    public ListFileAttributesFuture list(final ListFileAttributesCommand command, final String hostname,
                                         final ParameterMap parameters) throws DispatchException {
        return start(command, hostname, parameters);
    }

    @Override
    public RemoveFileFuture remove(final RemoveFileCommand command, final String hostname,
                                   final ParameterMap parameters) throws DispatchException {
        return start(command, hostname, parameters);
    }

    @Override
    public MakeDirectoryFuture makeDirectory(final MakeDirectoryCommand command, final String hostname,
                                             final ParameterMap parameters) throws DispatchException {
        return start(command, hostname, parameters);
    }

    /**
     * Takes copy, list, remove and make-directory commands.
     */
    @Override
    public Future execute(final Command command, final String hostname, final ParameterMap parameters)
        throws DispatchException {
        // Copies go through copyFile so they get the local-file check; every other command starts
        // directly.
        if (command instanceof CopyCommand) {
            return copyFile((CopyCommand) command, hostname, parameters);
        }
        return start(command, hostname, parameters);
    }

    private SftpFuture start(final Command command, final String hostname, final ParameterMap parameters)
        throws DispatchException {
        // The parameters are checked before a session is leased, so invalid parameters never take
        // a lease.
        parameters.checkParameters(getParameterSet());
        // For example "node1 sftp RemoveFileCommand"; it names the thread, the log lines and the
        // failure message.
        final String logIDString = hostname + " sftp " + command.getClass().getSimpleName();
        final Lease<JSchSessionLeaseSource.JSchSessionConnection> lease = JSchSessionLeaseSource.INSTANCE.getLease(hostname, parameters);
        final ChannelSftp channel;
        try {
            channel = (ChannelSftp) lease.getLeasedConnection().getSession().openChannel("sftp");
            channel.connect();
        } catch (JSchException e) {
            // If the channel cannot be opened, the lease is given back so the session is not left
            // held.
            lease.release();
            throw new CouldNotConnectJSchChannelException(logIDString, e);
        }
        final SftpFuture future = new SftpFuture(command, hostname, channel, lease, logIDString);
        // The thread starts only after the constructor has returned, so every field it reads is
        // already set.
        future.fWork.start();
        Logger.LOGGER.fine(logIDString + ": started");
        return future;
    }

    /**
     * One command's work on its own thread, and what it found.
     */
    private static final class SftpFuture implements FileSystemManipulatorFuture {
        private final Command fCommand;
        private final String fHostname;
        private final ChannelSftp fChannel;
        private final Lease<JSchSessionLeaseSource.JSchSessionConnection> fLease;
        private final String fLogIDString;
        private final Thread fWork;
        /**
         * Makes release run once, and tells the worker that a later failure followed a cancel.
         */
        private final AtomicBoolean fReleased = new AtomicBoolean(false);
        /**
         * Insertion-ordered, so results come back in the order the paths were visited. The worker
         * thread alone writes these collections, and the getters read them only after join, so
         * they need no locks.
         */
        private final Map<String, FileAttributes> fAttributes = new LinkedHashMap<String, FileAttributes>();
        private final Set<String> fMissing = new LinkedHashSet<String>();
        private final Set<String> fRemoved = new LinkedHashSet<String>();
        /**
         * Written by the worker and read by awaitEnd after join; it stays null when the work
         * succeeds or was cancelled.
         */
        private volatile ProtocolFulfillmentException fFailure;

        SftpFuture(final Command command, final String hostname, final ChannelSftp channel,
                   final Lease<JSchSessionLeaseSource.JSchSessionConnection> lease, final String logIDString) {
            fCommand = command;
            fHostname = hostname;
            fChannel = channel;
            fLease = lease;
            fLogIDString = logIDString;
            fWork = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        work();
                        Logger.LOGGER.fine(fLogIDString + ": finished");
                    } catch (SftpException | IOException e) {
                        // A cancelled command fails on its closed channel: that is no failure to
                        // report.
                        if (!fReleased.get()) {
                            fFailure = new SftpFailedException(fLogIDString, e);
                        }
                    } finally {
                        // The channel and the lease are freed on every outcome of the work.
                        release();
                    }
                }
            }, "JSch SFTP: " + logIDString);
            // A daemon thread does not keep the JVM alive if a transfer is left running.
            fWork.setDaemon(true);
        }

        private void work() throws SftpException, IOException {
            // Chooses the work by command class, and any other command is taken as a
            // make-directory command. A copy from the host is checked first with stat, so a
            // missing source is recorded rather than failing.
            if (fCommand instanceof CopyToRemoteCommand) {
                final CopyToRemoteCommand command = (CopyToRemoteCommand) fCommand;
                put(command, command.getLocalFile(), command.getRemoteFile());
            } else if (fCommand instanceof CopyFromRemoteCommand) {
                final CopyFromRemoteCommand command = (CopyFromRemoteCommand) fCommand;
                final SftpATTRS attributes = statOrNull(command.getRemoteFile());
                if (attributes == null) {
                    fMissing.add(command.getRemoteFile());
                } else {
                    get(command, command.getRemoteFile(), attributes, command.getLocalFile());
                }
            } else if (fCommand instanceof ListFileAttributesCommand) {
                for (final String path : ((ListFileAttributesCommand) fCommand).getRemotePaths()) {
                    final SftpATTRS attributes = statOrNull(path);
                    if (attributes == null) {
                        fMissing.add(path);
                    } else {
                        record(path, attributes);
                    }
                }
            } else if (fCommand instanceof RemoveFileCommand) {
                for (final String path : ((RemoveFileCommand) fCommand).getRemotePaths()) {
                    // lstat does not follow links, so a link is removed itself rather than its
                    // target.
                    final SftpATTRS attributes = lstatOrNull(path);
                    if (attributes == null) {
                        fMissing.add(path);
                    } else {
                        removeTree(path, attributes);
                        // The path is added only after its whole tree has been removed, so a
                        // failure part way through leaves it out of the set.
                        fRemoved.add(path);
                    }
                }
            } else {
                final MakeDirectoryCommand command = (MakeDirectoryCommand) fCommand;
                makeDirectory(command.getRemotePath(), command.getMakeMissingParentDirectories());
            }
        }

        private void put(final CopyToRemoteCommand command, final File local, final String remotePath)
            throws SftpException {
            // An excluded local directory is skipped with everything inside it.
            if (command.isExcluded(local)) {
                return;
            }
            if (local.isDirectory()) {
                // An existing remote directory is reused, and one is made only when the path is
                // absent. The attributes are recorded after stat, so they are the ones the host
                // reports.
                if (statOrNull(remotePath) == null) {
                    fChannel.mkdir(remotePath);
                }
                record(remotePath, fChannel.stat(remotePath));
                final File[] children = local.listFiles();
                if (children != null) {
                    for (final File child : children) {
                        // Child paths are built with "/". For example, local "proj" containing
                        // "a.m" sent to "/home/u/proj" also gives "/home/u/proj/a.m".
                        put(command, child, remotePath + "/" + child.getName());
                    }
                }
            } else {
                fChannel.put(local.getPath(), remotePath);
                record(remotePath, fChannel.stat(remotePath));
            }
        }

        private void get(final CopyFromRemoteCommand command, final String remotePath, final SftpATTRS attributes,
                         final File local) throws SftpException, IOException {
            if (command.isExcluded(remotePath)) {
                return;
            }
            // The attributes come from the caller's stat or from the parent's listing, so no
            // further stat is made for each entry.
            record(remotePath, attributes);
            if (attributes.isDir()) {
                // A local directory that already exists is reused; mkdirs also makes any missing
                // parents.
                if (!local.isDirectory() && !local.mkdirs()) {
                    throw new IOException("Could not make the directory " + local);
                }
                for (final Object entry : fChannel.ls(remotePath)) {
                    final ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                    final String name = lsEntry.getFilename();
                    // The listing includes "." and "..", and following them would recurse without
                    // end.
                    if (!".".equals(name) && !"..".equals(name)) {
                        get(command, remotePath + "/" + name, lsEntry.getAttrs(), new File(local, name));
                    }
                }
            } else {
                fChannel.get(remotePath, local.getPath());
            }
        }

        /**
         * Removes depth-first, emptying each directory before rmdir, because rmdir only removes an
         * empty directory.
         */
        private void removeTree(final String remotePath, final SftpATTRS attributes) throws SftpException {
            if (attributes.isDir()) {
                for (final Object entry : fChannel.ls(remotePath)) {
                    final ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                    final String name = lsEntry.getFilename();
                    if (!".".equals(name) && !"..".equals(name)) {
                        removeTree(remotePath + "/" + name, lsEntry.getAttrs());
                    }
                }
                fChannel.rmdir(remotePath);
            } else {
                fChannel.rm(remotePath);
            }
        }

        private void makeDirectory(final String remotePath, final boolean makeParents) throws SftpException {
            // Any existing file at the path, even one that is not a directory, counts as done.
            if (statOrNull(remotePath) != null) {
                return;
            }
            final int slash = remotePath.lastIndexOf('/');
            // For "/a/b/c" with nothing existing, this recurses to "/a/b" and "/a" and makes them
            // in that order. The recursion stops at a slash in position 0 for absolute paths, or
            // when there is no slash for relative ones.
            if (makeParents && slash > 0) {
                makeDirectory(remotePath.substring(0, slash), true);
            }
            fChannel.mkdir(remotePath);
        }

        private SftpATTRS statOrNull(final String remotePath) throws SftpException {
            try {
                return fChannel.stat(remotePath);
            } catch (SftpException e) {
                // Only "no such file" becomes null; any other error, such as a denied stat, is
                // rethrown.
                if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    return null;
                }
                throw e;
            }
        }

        private SftpATTRS lstatOrNull(final String remotePath) throws SftpException {
            try {
                return fChannel.lstat(remotePath);
            } catch (SftpException e) {
                if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    return null;
                }
                throw e;
            }
        }

        /**
         * The 1000L makes the product long, so large second counts do not overflow int. For
         * example, 90 s becomes 90000 ms.
         */
        private void record(final String remotePath, final SftpATTRS attributes) {
            // SFTP gives modification times in seconds.
            fAttributes.put(remotePath, new FileAttributes(remotePath, attributes.getSize(),
                                                           attributes.getMTime() * 1000L, attributes.isDir(), fHostname));
        }

        private void release() {
            // cancel and the end of the work can both call this; compareAndSet lets only the first
            // caller disconnect and release the lease.
            if (fReleased.compareAndSet(false, true)) {
                fChannel.disconnect();
                fLease.release();
            }
        }

        @Override
        public void cancel() {
            // Closing the channel makes the running work fail, and fReleased keeps that failure
            // from being reported.
            release();
            Logger.LOGGER.fine(fLogIDString + " cancelled.");
        }

        @Override
        public boolean isRunning() {
            return fWork.isAlive();
        }

        @Override
        public void awaitEnd() throws InterruptedException, ProtocolFulfillmentException {
            // Once the thread has ended, every call rethrows the same recorded failure.
            fWork.join();
            if (fFailure != null) {
                throw fFailure;
            }
        }

        @Override
        public Map<String, FileAttributes> getFileAttributes()
            throws InterruptedException, ProtocolFulfillmentException {
            awaitEnd();
            // Waits for the end, then returns an unmodifiable copy in recorded order, so the
            // caller gets a snapshot.
            return Collections.unmodifiableMap(new LinkedHashMap<String, FileAttributes>(fAttributes));
        }

        @Override
        public Set<String> getMissingFileNames() throws InterruptedException, ProtocolFulfillmentException {
            awaitEnd();
            return Collections.unmodifiableSet(new LinkedHashSet<String>(fMissing));
        }

        @Override
        public Set<String> getRemovedFileNames() throws InterruptedException, ProtocolFulfillmentException {
            awaitEnd();
            return Collections.unmodifiableSet(new LinkedHashSet<String>(fRemoved));
        }
    }

    /** An SFTP operation, or the local file it worked on, failed. */
    private static final class SftpFailedException extends ProtocolFulfillmentException {
        private final String fLogIDString;

        SftpFailedException(final String logIDString, final Exception cause) {
            super(cause);
            fLogIDString = logIDString;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // The plain message uses the cause's plain message, and the localized message uses the
            // cause's localized message.
            return new remote.SftpFailed(fLogIDString, getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.SftpFailed(fLogIDString, getCause().getLocalizedMessage());
        }
    }
}
