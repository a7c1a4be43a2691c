/*
 * Deletes a job's files on a remote host over the sftp protocol as a single chore. runChore
 * removes the state file paths first and the data file paths second, each batch leaving out the
 * paths in the exclude-from-remove set. Each batch is dispatched as one RemoveFileCommand through
 * performRemoteCommand and waited on before the next starts. Cancellation is checked before
 * dispatch and before waiting, so a cancel skips the remaining steps without an error. Dispatch,
 * fulfilment and interruption failures each become their own CouldNotRemoveJobFilesException
 * subclass, carrying the job id and the batch's paths.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.util.HashSet;
import java.util.Set;

final class RemoveFilesChore extends OneTimeChore
{
    /**
     * Supplies the job id, the state, data and excluded path sets, and the remote data location
     * that every removal step reads.
     */
    private final MirrorFilesInfo fMirrorFilesInfo;

    RemoveFilesChore(MirrorFilesInfo mirrorFilesInfo, String hostname, ParameterMap firstContactParameters, FileMirrorControl fileMirrorControl) {
        super(hostname, firstContactParameters, fileMirrorControl);
        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * Returns false when the chore was cancelled at any point, even if both batches had already
     * finished; a failure surfaces as an exception rather than as a return value.
     */
    public boolean runChore() throws CouldNotRemoveJobFilesException {
        deleteFiles();
        return !hasBeenCanceled();
    }

    @Override
    FileSystemManipulatorFuture getFuture() throws InterruptedException {
        return (FileSystemManipulatorFuture) super.getFuture();
    }

    private void deleteFiles() throws CouldNotRemoveJobFilesException {
        try {
            ProtocolProvider protocolProvider = ProtocolProvider.getInstance();
            // The same sftp manipulator serves both batches; a missing sftp protocol is treated as
            // an internal error and rethrown as an AssertionError with the lookup failure attached
            // as its cause.
            FileSystemManipulator manipulator =
                (FileSystemManipulator) protocolProvider.getProtocolByType("sftp");
            deleteFiles(fMirrorFilesInfo.getStateFilePaths(),
                            fMirrorFilesInfo.getExcludeFromRemove(), manipulator);
            deleteFiles(fMirrorFilesInfo.getDataFilePaths(),
                            fMirrorFilesInfo.getExcludeFromRemove(), manipulator);
        } catch (NoSuchProtocolException e) {
            AssertionError assertionError = new AssertionError("Someone's removed sftp from the ProtocolProvider");
            assertionError.initCause(e);
            throw assertionError;
        }
    }

    private void deleteFiles(Set<SharedPath> files, Set<SharedPath> excludeFromRemove,
                             FileSystemManipulator manipulator) throws CouldNotRemoveJobFilesException {

        if (!hasBeenCanceled()) {
            // Holds the paths that will actually be deleted: a copy of files minus every path in
            // excludeFromRemove. For example, files {Job1, Job1.mat} with excludeFromRemove {Job1}
            // leaves {Job1.mat}. Matching relies on SharedPath equality of relative paths, and
            // working on a copy leaves the caller's set unchanged.
            Set<SharedPath> excludeFromRemoval = new HashSet<SharedPath>(files);
            excludeFromRemoval.removeAll(excludeFromRemove);
            // Each relative path becomes the remote data location + "/" + relative path, so the
            // command receives full remote paths.
            Set<String> remoteExcludeFromRemoval =
                SharedPath.sharedPathsToRemotePaths(excludeFromRemoval, fMirrorFilesInfo.getRemoteDataLocation());
            RemoveFileCommand removeCommand = new RemoveFileCommand(remoteExcludeFromRemoval);
            Log.LOGGER.finest(logPrefix() + "About to start to remove " + remoteExcludeFromRemoval);
            try {
                performRemoteCommand(removeCommand, manipulator,
                    "Started removing " + files + " for job " + fMirrorFilesInfo.getJobId());
            } catch (DispatchException e) {
                // The exception reports the full files set handed to this method, not the filtered
                // set sent in the command.
                throw new CouldNotRemoveJobFilesDispatchException(fMirrorFilesInfo.getJobId(), files, e);
            }
            // Blocks until the removal just dispatched has ended, so the two batches run one after
            // the other.
            awaitEndOfRemovingFiles(files);
        }
    }

    /**
     * Both overrides fill the dispatch-failure message ID with the job id, the paths and the
     * cause's text; getFilledMessage uses getMessage and getFilledLocalizedMessage uses
     * getLocalizedMessage.
     */
    private static final class CouldNotRemoveJobFilesDispatchException extends CouldNotRemoveJobFilesException
    {
        CouldNotRemoveJobFilesDispatchException(int jobId, Set<SharedPath> files, DispatchException exception) {
            super(jobId, files, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotRemoveJobFilesDispatch(getJobIdAsString(), getPathsAsString(),
                                                      getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotRemoveJobFilesDispatch(getJobIdAsString(), getPathsAsString(),
                                                      getExceptionCause().getLocalizedMessage());
        }
    }

    private void awaitEndOfRemovingFiles(final Set<SharedPath> files) throws CouldNotRemoveJobFilesException {
        try {
            // A cancel arriving between dispatch and this check skips the wait and the finish log,
            // and the method returns normally.
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                Log.LOGGER.finer(logPrefix() + "Finished removing " + files);
            }
        } catch (FulfillmentException e) {
            // A removal that was dispatched but then failed, and an interrupted wait, each map to
            // their own checked removal exception for this job and batch.
            throw new CouldNotRemoveJobFilesFulfillmentException(fMirrorFilesInfo.getJobId(), files, e);
        } catch (InterruptedException e) {
            throw new CouldNotRemoveJobFilesInterruptedException(fMirrorFilesInfo.getJobId(), files, e);
        }
    }

    private static final class CouldNotRemoveJobFilesFulfillmentException extends CouldNotRemoveJobFilesException
    {
        CouldNotRemoveJobFilesFulfillmentException(int jobId, Set<SharedPath> files, FulfillmentException exception) {
            super(jobId, files, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotRemoveJobFilesFulfillment(getJobIdAsString(), getPathsAsString(),
                                                         getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotRemoveJobFilesFulfillment(getJobIdAsString(), getPathsAsString(),
                                                         getExceptionCause().getLocalizedMessage());
        }
    }

    private static final class CouldNotRemoveJobFilesInterruptedException extends CouldNotRemoveJobFilesException
    {
        CouldNotRemoveJobFilesInterruptedException(int jobId, Set<SharedPath> files, InterruptedException exception) {
            super(jobId, files, exception);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotRemoveJobFilesInterrupted(getJobIdAsString(),
                                                         getPathsAsString(), getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotRemoveJobFilesInterrupted(getJobIdAsString(),
                                                         getPathsAsString(), getExceptionCause().getLocalizedMessage());
        }
    }

    public String logPrefix() {
        // For example, job 7 on host node1 gives "Remove files for job 7 from node1: ".
        return  "Remove files for job " + fMirrorFilesInfo.getJobId() + " from " + getHostname() + ": ";
    }
}
