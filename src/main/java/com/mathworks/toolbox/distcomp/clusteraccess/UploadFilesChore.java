/*
 * Sends a job's files to a remote host over sftp and, unless cancelled, hands the job to
 * FileMirrorControl to start mirroring. sendFiles may first create the remote data location, then
 * uploads every data path followed by every state path, one CopyToRemoteCommand at a time. Each
 * step dispatches through performRemoteCommand and waits on the inherited future before the next
 * begins. After each upload, the attributes reported by the future are recorded in the
 * MirrorFilesInfo. Every step skips silently once cancelled, and failures become distinct
 * per-stage exceptions carrying the job id and the location or path.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.io.File;
import java.util.Set;

/**
 * Chore to upload files to the scheduler's cluster, and then start mirroring the job's files.
 *
 */
final class UploadFilesChore extends OneTimeChore
{
    /**
     * Supplies the paths and locations for every step, receives the sent-file attributes, and is
     * passed to FileMirrorControl once the upload ends.
     */
    private final MirrorFilesInfo fMirrorFilesInfo;

    UploadFilesChore(MirrorFilesInfo mirrorFilesInfo, final String hostname, ParameterMap firstContactParameters, FileMirrorControl fileMirrorControl) {
        super(hostname, firstContactParameters, fileMirrorControl);
        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * sendFiles returns normally when cancelled, so this second check is what keeps a cancelled
     * upload from starting a mirror; in that case the method returns false.
     */
    public boolean runChore() throws CouldNotSendJobFilesException, CouldNotMakeRemoteDataLocationException,
                                     JobAlreadyMirroredException {
        sendFiles();
        if (!hasBeenCanceled()) {
            getFileMirrorControl().startMirrorForJob(fMirrorFilesInfo);
            return true;
        }
        return false;
    }

    @Override
    FileSystemManipulatorFuture getFuture() throws InterruptedException {
        return (FileSystemManipulatorFuture) super.getFuture();
    }

    /**
     * Copies data and state file list to remote systems.
     *
     * @throws CouldNotSendJobFilesException if some files could not be sent.
     * @throws CouldNotMakeRemoteDataLocationException if the remote data location could not be made
     */
    private void sendFiles() throws CouldNotSendJobFilesException, CouldNotMakeRemoteDataLocationException {
        try {
            ProtocolProvider protocolProvider = ProtocolProvider.getInstance();
            // One sftp manipulator serves the directory creation and every upload; a missing sftp
            // protocol is raised as an AssertionError with the lookup failure as its cause.
            FileSystemManipulator manipulator =
                (FileSystemManipulator) protocolProvider.getProtocolByType("sftp");
            // When requested, the directory step runs and finishes before the first upload is
            // dispatched.
            if (fMirrorFilesInfo.getMakeRemoteDataLocationOnFirstUse()) {
                makeRemoteDataLocation(manipulator);
            }

            // Data paths go before state paths; the first file that fails throws and leaves the
            // remaining files unsent.
            for (SharedPath sendingFile : fMirrorFilesInfo.getDataFilePaths()) {
                sendFile(sendingFile, manipulator);
            }
            for (SharedPath sendingFile : fMirrorFilesInfo.getStateFilePaths()) {
                sendFile(sendingFile, manipulator);
            }
        } catch (NoSuchProtocolException e) {
            AssertionError assertionError = new AssertionError("Someone's removed sftp from the ProtocolProvider");
            assertionError.initCause(e);
            throw assertionError;
        }
    }

    /**
     * Does nothing when cancelled. Otherwise it dispatches one MakeDirectoryCommand for the remote
     * data location and waits for it, so any failure from this step is raised before any file is
     * sent.
     */
    private void makeRemoteDataLocation(FileSystemManipulator manipulator) throws CouldNotMakeRemoteDataLocationException {
        if (!hasBeenCanceled()) {
            MakeDirectoryCommand makeDirectoryCommand = new MakeDirectoryCommand(fMirrorFilesInfo.getRemoteDataLocation(), true);
            Log.LOGGER.finest(logPrefix() + "About to make " + fMirrorFilesInfo.getRemoteDataLocation() +
                          " if it does not exist");
            try {
                performRemoteCommand(makeDirectoryCommand, manipulator,
                    "Started making " + fMirrorFilesInfo.getRemoteDataLocation() + " for job " + fMirrorFilesInfo.getJobId());
            } catch (DispatchException e) {
                throw new CouldNotMakeRemoteDataLocationDispatchException(fMirrorFilesInfo.getJobId(),
                                                                          fMirrorFilesInfo.getRemoteDataLocation(), e);
            }
            awaitEndOfMakingDirectory();
        }
    }

    /**
     * Base for the three directory-creation failures. It stores the location and the underlying
     * exception itself, and its subclasses differ only in the message ID they fill from them.
     */
    private static abstract class CouldNotMakeRemoteDataLocationException extends FileMirrorControlException
    {
        private String fRemoteDataLocation;
        private Throwable fCause;

        CouldNotMakeRemoteDataLocationException(int jobId, String remoteDataLocation, Exception exception) {
            super(jobId);
            fRemoteDataLocation = remoteDataLocation;
            fCause = exception;
        }

        protected String getRemoteDataLocation() {
            return fRemoteDataLocation;
        }

        protected Throwable getExceptionCause() {
            return fCause;
        }
    }

    private static final class CouldNotMakeRemoteDataLocationDispatchException extends CouldNotMakeRemoteDataLocationException
    {
        /**
         * Accepts any RemoteExecutionException, so DispatchException must be one of its subtypes;
         * the only caller shown passes a DispatchException.
         */
        CouldNotMakeRemoteDataLocationDispatchException(int jobId, String remoteDataLocation,
                                                        RemoteExecutionException e) {
            super(jobId, remoteDataLocation, e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // The plain message uses the cause's getMessage and the localized one below uses its
            // getLocalizedMessage; both fill the same message ID with the job id and the location.
            return new remote.CouldNotMakeRemoteDataLocationDispatch(getJobIdAsString(), getRemoteDataLocation(),
                                                              getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotMakeRemoteDataLocationDispatch(getJobIdAsString(), getRemoteDataLocation(),
                                                              getExceptionCause().getLocalizedMessage());
        }
    }

    private void awaitEndOfMakingDirectory() throws CouldNotMakeRemoteDataLocationException {
        try {
            // A cancel after dispatch skips the wait and returns normally, leaving the directory
            // command unawaited.
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                Log.LOGGER.finer(logPrefix() + "Finished making " + fMirrorFilesInfo.getRemoteDataLocation());
            }
        } catch (FulfillmentException e) {
            // A failure reported by the finished command and an interrupted wait each map to their
            // own directory-creation exception.
            throw new CouldNotMakeRemoteDataLocationFulfillmentException(fMirrorFilesInfo.getJobId(), fMirrorFilesInfo.getRemoteDataLocation(), e);
        } catch (InterruptedException e) {
            throw new CouldNotMakeRemoteDataLocationInterruptedException(fMirrorFilesInfo.getJobId(), fMirrorFilesInfo.getRemoteDataLocation(), e);
        }
    }

    /**
     * Thrown when the directory command was dispatched but its fulfilment failed.
     */
    private static final class CouldNotMakeRemoteDataLocationFulfillmentException extends CouldNotMakeRemoteDataLocationException
    {
        CouldNotMakeRemoteDataLocationFulfillmentException(int jobId, String remoteDataLocation, FulfillmentException e) {
            super(jobId, remoteDataLocation, e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotMakeRemoteDataLocationFulfillment(getJobIdAsString(), getRemoteDataLocation(),
                                                                 getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotMakeRemoteDataLocationFulfillment(getJobIdAsString(), getRemoteDataLocation(),
                                                                 getExceptionCause().getLocalizedMessage());
        }
    }

    private static final class CouldNotMakeRemoteDataLocationInterruptedException extends CouldNotMakeRemoteDataLocationException
    {
        CouldNotMakeRemoteDataLocationInterruptedException(int jobId, String remoteDataLocation, InterruptedException e) {
            super(jobId, remoteDataLocation, e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotMakeRemoteDataLocationInterrupted(getJobIdAsString(), getRemoteDataLocation(),
                                                                 getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotMakeRemoteDataLocationInterrupted(getJobIdAsString(), getRemoteDataLocation(),
                                                                 getExceptionCause().getLocalizedMessage());
        }
    }

    private void sendFile(SharedPath sendingFile, FileSystemManipulator manipulator) throws CouldNotSendJobFilesException {
        if (!hasBeenCanceled()) {
            // The exclusion set is rebuilt for each file by resolving every exclude-from-upload
            // path under the local data location, and the whole set is passed with each copy.
            Set<File> excludeFromUpload =
                SharedPath.sharedPathsToLocalFiles(fMirrorFilesInfo.getExcludeFromUpload(), fMirrorFilesInfo.getLocalDataLocation());
            // Source and target share the relative path. For example, relative Job1 with local
            // base /home/u/jobs and remote base /cjs copies /home/u/jobs/Job1 to /cjs/Job1.
            CopyToRemoteCommand copyCommand =
                new CopyToRemoteCommand(sendingFile.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()),
                                        sendingFile.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()),
                                        excludeFromUpload);
            // Logs the resolved local path and host:remote path at finest level before dispatch;
            // the matching finish message after the wait uses the finer level.
            Log.LOGGER.finest(logPrefix() + "About to start to send " + sendingFile.getLocalPath(fMirrorFilesInfo.getLocalDataLocation())
                          + " to " + getHostname() + ":" + sendingFile.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));
            try {
                performRemoteCommand(copyCommand, manipulator,
                    "Started sending " + sendingFile + " for job " + fMirrorFilesInfo.getJobId());
            } catch (DispatchException e) {
                // Reports only the file whose copy could not be dispatched; files earlier in the
                // loop were already sent.
                throw new CouldNotSendJobFilesDispatchException(fMirrorFilesInfo.getJobId(), sendingFile, e);
            }
            awaitEndOfSendingFile(sendingFile);
        }
    }

    /**
     * The send-failure subclasses fill their message with a single path via getPathAsString, not a
     * set.
     */
    private static final class CouldNotSendJobFilesDispatchException extends CouldNotSendJobFilesException
    {
        CouldNotSendJobFilesDispatchException(int jobId, SharedPath path, DispatchException exception) {
            super(jobId, path, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotSendJobFilesDispatch(getJobIdAsString(), getPathAsString(),
                                                    getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotSendJobFilesDispatch(getJobIdAsString(), getPathAsString(),
                                                    getExceptionCause().getLocalizedMessage());
        }
    }

    private void awaitEndOfSendingFile(final SharedPath sentFile) throws CouldNotSendJobFilesException {
        try {
            if (!hasBeenCanceled()) {
                // Attributes are read from the future only after awaitEndOfFuture returns. Their
                // remote-path keys are turned back into relative SharedPath keys under the remote
                // data location, and an InterruptedException from getFuture is handled by the
                // catch below.
                awaitEndOfFuture();

                // Record the attributes of the files sent by this command
                fMirrorFilesInfo.addToSentFiles(
                    SharedPath.remotePathKeysToSharedPathKeys(getFuture().getFileAttributes(),
                                                           fMirrorFilesInfo.getRemoteDataLocation()));
                Log.LOGGER.finer(logPrefix() + "Finished sending " + sentFile.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()) +
                             " to " + getHostname() + ":" + sentFile.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));
            }
        } catch (FulfillmentException e) {
            // A copy that ran but failed, and an interrupted wait, each name the file being sent
            // in their exception.
            throw new CouldNotSendJobFilesFulfillmentException(fMirrorFilesInfo.getJobId(), sentFile, e);
        } catch (InterruptedException e) {
            throw new CouldNotSendJobFilesInterruptedException(fMirrorFilesInfo.getJobId(), sentFile, e);
        }
    }

    private static final class CouldNotSendJobFilesFulfillmentException extends CouldNotSendJobFilesException
    {
        CouldNotSendJobFilesFulfillmentException(int jobId, SharedPath path, FulfillmentException exception) {
            super(jobId, path, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotSendJobFilesFulfillment(getJobIdAsString(), getPathAsString(),
                                                       getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotSendJobFilesFulfillment(getJobIdAsString(), getPathAsString(),
                                                       getExceptionCause().getLocalizedMessage());
        }
    }

    private static final class CouldNotSendJobFilesInterruptedException extends CouldNotSendJobFilesException
    {
        CouldNotSendJobFilesInterruptedException(int jobId, SharedPath path, InterruptedException exception) {
            super(jobId, path, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotSendJobFilesInterrupted(getJobIdAsString(), getPathAsString(),
                                                       getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotSendJobFilesInterrupted(getJobIdAsString(), getPathAsString(),
                                                       getExceptionCause().getLocalizedMessage());
        }
    }

    public String logPrefix() {
        // For example, job 7 and host node1 give "Upload files for job 7 to node1: ".
        return  "Upload files for job " + fMirrorFilesInfo.getJobId() + " to " + getHostname() + ": ";
    }
}
