/*
 * Mirrors a job's files from a remote host into a local data location and keeps track of what has
 * already been mirrored. The constructor scans the local tree, merges in explicitly sent files,
 * and sorts the entries into two attribute maps, one for state files and one for data files. Each
 * runChore call asks the remote host for the attributes of the state paths and then the data
 * paths. It compares them with snapshots of those maps, copies new or changed entries into a
 * temporary directory over the sftp file-system manipulator, and then commits the results to the
 * local location and the maps. The maps, the cancel flag and the active remote future are shared
 * under one lock, so cancel can halt an in-flight remote call from another thread. A separate
 * atomic flag records whether any run found changes.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;
import com.mathworks.toolbox.parallel.pctutil.io.FileDeleter;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * cancel, copy and every map access take fLock, so those calls can come from another thread while
 * runChore is working; the remote listing and copying run without the lock held.
 */
final class MirrorFilesHelper {

    private final MirrorFilesInfo fMirrorFilesInfo;
    private final String fHostname;
    private final ParameterMap fParameterMap;

    /** Set when a run found changes; read and cleared by {@link #getAndResetReduceInterval()}. */
    private final AtomicBoolean fReduceInterval = new AtomicBoolean(false);

    /** Access to all following member variables must be guarded by fLock */
    private final Lock fLock = new ReentrantLock();
    /** Signaled on cancellation. */
    private final Condition fCompleted = fLock.newCondition();
    
    /**
     * Last known attributes per state path. The constructor seeds it with local attributes whose
     * timestamp is 0; after a commit, an entry holds the attributes the remote copy reported.
     * Entries leave it only when the remote side reports them gone.
     */
    private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fStateFiles;
    /**
     * Same role as fStateFiles, for paths matched by the data file paths; a path is never put in
     * both maps by the constructor.
     */
    private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fDataFiles;
    
    /**
     * Once set, it is never cleared in this class; a helper made by copy() starts with this false,
     * with no active future, and with the reduce-interval flag false.
     */
    private boolean fCanceled = false;
    /** Allows cancellation */
    private Future fFuture = null;
    
    /**
     * The host and parameter map are passed unchanged to every remote list and copy call made by
     * this helper.
     */
    MirrorFilesHelper(final MirrorFilesInfo mirrorFileInfo, final String host,
        final ParameterMap immutableParameterMap) {
        fMirrorFilesInfo = mirrorFileInfo;
        fHostname = host;
        fParameterMap = immutableParameterMap;

        fStateFiles = new LinkedHashMap<>();
        fDataFiles = new LinkedHashMap<>();

        // Walks the local data location depth first, so the map holds parents before their
        // children.
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> localFiles =
                createLocalAttributeMap(fMirrorFilesInfo);

        // Merge files sent explicitly
        localFiles.putAll(fMirrorFilesInfo.getSentFiles());

        Log.LOGGER.finest(logPrefix() + "localFiles are " + localFiles);
        // Sent files were merged with putAll, so a sent entry replaces a scanned entry that has
        // the same SharedPath key.
        for (Map.Entry<SharedPath, ListFileAttributesFuture.FileAttributes> entry : localFiles.entrySet()) {
            // Exclusion is tested first, so an excluded path is never tracked even when it also
            // matches the state or data paths.
            if (entry.getKey().containsPath(fMirrorFilesInfo.getExcludeFromMirror())) {
                continue;
            }
            
            // State is tested before data, so a path that matches both sets is tracked as a state
            // file. A path that matches neither set is dropped, and a later run treats it as new
            // if the remote listing contains it.
            if (entry.getKey().containsPath(fMirrorFilesInfo.getStateFilePaths())) {
                fStateFiles.put(entry.getKey(), entry.getValue());
            } else if (entry.getKey().containsPath(fMirrorFilesInfo.getDataFilePaths())) {
                fDataFiles.put(entry.getKey(), entry.getValue());
            }
        }

        Log.LOGGER.finest(logPrefix() + "local data files are " + fDataFiles);
        Log.LOGGER.finest(logPrefix() + "local state files are " + fStateFiles);
    }

    /**
     * Returns an empty map when the local data location does not exist, in which case every entry
     * the remote listing reports is treated as changed on the first run.
     */
    private static Map<SharedPath, ListFileAttributesFuture.FileAttributes> createLocalAttributeMap(final MirrorFilesInfo mirrorFilesInfo) {
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> localValueMap =
            new LinkedHashMap<>();
        
        recursiveFillLocalValueMapFor(mirrorFilesInfo.getLocalDataLocation(),
                localValueMap, mirrorFilesInfo);
        
        return localValueMap;
    }
    
    /**
     * Adds one entry for each existing file and directory under localFile, in pre-order, with its
     * remote path, its size, a timestamp of 0, the directory flag, and the host "localhost". A
     * path that does not exist adds nothing and ends the recursion for that branch.
     */
    private static void recursiveFillLocalValueMapFor(final File localFile,
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> localValueMap, final MirrorFilesInfo mirrorFilesInfo) {
        if (localFile.exists()) {
            // For a directory, File.length() returns a platform-dependent value, so directory
            // sizes stored here may differ from what the remote listing reports.
            final long fileSize = localFile.length();
            final boolean isDirectory = localFile.isDirectory();
            // No timestamp available. Put 0, so that timestamps will always be examined.
            final long timestamp = 0L;

            // The key is relative to the local data location; the same key later resolves to a
            // remote path, a temp path or a local path.
            final SharedPath sharedPath = new SharedPath(localFile, mirrorFilesInfo.getLocalDataLocation());
            final String remotePath = sharedPath
                    .getRemotePath(mirrorFilesInfo.getRemoteDataLocation());

            // Skip the root of the data location itself
            if (!mirrorFilesInfo.getRemoteDataLocation().equals(remotePath)) {
                localValueMap.put(sharedPath, new ListFileAttributesFuture.FileAttributes(remotePath,
                    fileSize, timestamp, isDirectory, "localhost"));
            }

            // Recurse over files in the directory.
            if (isDirectory) {
                // listFiles returns null when the directory cannot be read, for example because of
                // an I/O error or missing permissions; that branch is logged and skipped rather
                // than treated as empty.
                final File[] files = localFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        recursiveFillLocalValueMapFor(file, localValueMap, mirrorFilesInfo);
                    }
                } else {
                    Log.LOGGER.warning(localFile.toString() + " is a directory but listFiles()" +
                            " returned null. Directory not traversed.");
                }
            }
        }
    }

    /** Exists for copy to use. Must be locked */
    private MirrorFilesHelper(final MirrorFilesHelper orig) {
        // The map copies go through orig's lock, which copy() already holds; this works because
        // ReentrantLock lets the same thread lock it again. fCanceled, fFuture and fReduceInterval
        // get their initial values here and are not copied from orig.
        fMirrorFilesInfo = orig.fMirrorFilesInfo;
        fHostname = orig.fHostname;
        fParameterMap = orig.fParameterMap;

        fStateFiles = orig.copyStateFileMap();
        fDataFiles = orig.copyDataFileMap();
    }
    
    /**
     * Holding the lock makes the state and data map snapshots consistent with each other, because
     * no commit can change either map between the two copies.
     */
    MirrorFilesHelper copy() {
        fLock.lock();
        try {
            return new MirrorFilesHelper(this);
        } finally {
            fLock.unlock();
        }
    }
    
    MirrorFilesInfo getJobFileInfo() {
        return fMirrorFilesInfo;
    }
    
    String getHostname() {
        return fHostname;
    }
    
    ParameterMap getParameterMap() {
        return fParameterMap;
    }

    /**
     * Each put and remove helper locks only for its single map operation, so a commit is not
     * atomic as a whole. Another thread calling copy() partway through a commit can see some
     * entries updated and others not.
     */
    private void putInStateFileMap(final SharedPath sharedPath,
        final ListFileAttributesFuture.FileAttributes fileAttributes) {
        fLock.lock();
        try {
            fStateFiles.put(sharedPath, fileAttributes);
        } finally {
            fLock.unlock();
        }
    }
    
    private void removeFromStateFileMap(final SharedPath sharedPath) {
        fLock.lock();
        try {
            fStateFiles.remove(sharedPath);
        } finally {
            fLock.unlock();
        }
    }
    
    private void putInDataFileMap(final SharedPath sharedPath,
        final ListFileAttributesFuture.FileAttributes fileAttributes) {
        fLock.lock();
        try {
            fDataFiles.put(sharedPath, fileAttributes);
        } finally {
            fLock.unlock();
        }
    }
    
    private void removeFromDataFileMap(final SharedPath sharedPath) {
        fLock.lock();
        try {
            fDataFiles.remove(sharedPath);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Returns an independent snapshot, so the retrieve steps can compare against it without
     * holding fLock during slow remote calls.
     */
    private Map<SharedPath, ListFileAttributesFuture.FileAttributes> copyStateFileMap() {
        fLock.lock();
        try {
            return new LinkedHashMap<>(fStateFiles);
        } finally {
            fLock.unlock();
        }
    }
    
    private Map<SharedPath, ListFileAttributesFuture.FileAttributes> copyDataFileMap() {
        fLock.lock();
        try {
            return new LinkedHashMap<>(fDataFiles);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * This method can safely be called any number of times, regardless
     * of the state and result of this MirrorFilesHelper. If the
     * MirrorFilesHelper is currently fetching files the operation of
     * fetching files is halted.
     * <br><b>Thread Safety:</b> Safe 
     */
    void cancel() {
        fLock.lock();
        try {
            fCanceled = true;
            // fFuture is non-null only while a remote list or copy is registered. Between
            // operations it is null, and the wasCanceled checks in the retrieve loop and in
            // runChore stop further work instead.
            if (fFuture != null) {
                fFuture.cancel();
            }
            Log.LOGGER.finest(logPrefix() + " fCompleted signaled");
            // Wakes every thread waiting on fCompleted, under the lock as Condition requires.
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.fine(logPrefix() + "Canceled");
    }

    /**
     * Returns true if {@link #cancel()} has been called. 
     * <br><b>Thread Safety:</b> Safe 
     */
    private boolean wasCanceled() {
        fLock.lock();
        try {
            return fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns true once the retrieved changes are committed, and false when cancel was seen before
     * the commit; in that case the local files and the maps are left unchanged. Failures while
     * creating the temp directory, listing, copying or committing surface as
     * JobNotMirroredException. The temp directory is removed on every path.
     */
    boolean runChore() throws JobNotMirroredException {
        File tempDir = null;

        try {
            // Everything is downloaded into this directory first, so a run that fails or is
            // canceled before commit leaves the local data location untouched.
            tempDir = createTempDir();
            // Get the state files first
            final MirrorResults stateFileResults = retrieveStateFiles(tempDir);
            // Each retrieve step skips its remote work and returns empty results if cancel has
            // already been seen.
            final MirrorResults dataFileResults = retrieveDataFiles(tempDir);

            // This is the last cancel check. A cancel that arrives during commitRetrievedFiles
            // does not stop the commit.
            if (!wasCanceled()) {
                commitRetrievedFiles(dataFileResults, stateFileResults, tempDir);
                return true;
            } else {
                Log.LOGGER.finest(logPrefix() + " canceled during run.");
                return false;
            }
        } finally {
            // tempDir is still null here if createTempDir threw.
            deleteTempDir(tempDir);
        }
    }

    /**
     * Removed entries are deleted locally only when the matching delete flag is set, but they are
     * always untracked. With deletion off, the local copy stays but leaves the map, so if the
     * remote file reappears it is seen as new and copied again. A CouldNotMoveTmpFileException
     * from the data step stops the whole commit before any state file is handled.
     */
    private void commitRetrievedFiles(
        final MirrorResults dataFileResults,
        final MirrorResults stateFileResults,
        final File tempDir)
        throws JobNotMirroredException
    {
        // Data files are committed before state files.

        if ( fMirrorFilesInfo.deleteDataFiles() ) {
            deleteFilesOnLocal(dataFileResults.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(dataFileResults.getRemovedFiles(), false);
        moveFilesFromTempToLocal(tempDir, dataFileResults.getChangedFiles(), false);

        if ( fMirrorFilesInfo.deleteStateFiles() ) {
            deleteFilesOnLocal(stateFileResults.getRemovedFiles());
        }
        stopTrackingFilesDeletedOnRemote(stateFileResults.getRemovedFiles(), true);
        moveFilesFromTempToLocal(tempDir, stateFileResults.getChangedFiles(), true);

        // Any change at all sets the flag. For example, a run with one removed state file and
        // nothing else changed still requests a reduced interval.
        if (!dataFileResults.getChangedFiles().isEmpty()
            || !dataFileResults.getRemovedFiles().isEmpty()
            || !stateFileResults.getChangedFiles().isEmpty()
            || !stateFileResults.getRemovedFiles().isEmpty()) {
            requestReducedInterval();
        }
    }

    /**
     * A failure is reported as a JobNotMirroredException subclass carrying the job id and the
     * IOException.
     */
    private File createTempDir() throws JobNotMirroredException {
        // Create temporary directory for files
        try {
            final File temp = FileUtils.createUniqueTempDir("fileMirror", true);
            Log.LOGGER.finer(logPrefix() + "Created " + temp);
            return temp;
        } catch (IOException ioe) {
            throw new CouldNotCreateTempDirException(fMirrorFilesInfo.getJobId(), ioe);
        }
    }

    /**
     * Like the other exception classes here, it builds the same message id twice: once with the
     * cause's message and once with its localized message, each alongside the job id.
     */
    private static final class CouldNotCreateTempDirException extends JobNotMirroredException {
        CouldNotCreateTempDirException(final int jobId, final IOException ioe) {
            super(jobId, ioe);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotCreateTempDir(getJobIdAsString(),
                    getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotCreateTempDir(getJobIdAsString(),
                    getExceptionCause().getLocalizedMessage());
        }
    }
    
    /**
     * The result of FileDeleter.deleteFile is ignored, so a temp directory that cannot be removed
     * does not fail the run.
     */
    private void deleteTempDir(final File tempDir) {

        Log.LOGGER.finest(logPrefix() + "Attempting to delete " + tempDir);
        if (tempDir != null) {
            FileDeleter.deleteFile(tempDir);
        }
    }

    /**
     * Passes a snapshot of the state map, so the comparison is unaffected by later map updates in
     * the same run.
     */
    private MirrorResults retrieveStateFiles(final File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir,
            fMirrorFilesInfo.getStateFilePaths(),
            fMirrorFilesInfo.getExcludeFromMirror(),
            copyStateFileMap());
    }

    private MirrorResults retrieveDataFiles(final File tempDir) throws JobNotMirroredException {
        return retrieveFiles(tempDir,
            fMirrorFilesInfo.getDataFilePaths(),
            fMirrorFilesInfo.getExcludeFromMirror(),
            copyDataFileMap());
    }

    /**
     * Worked case: the snapshot tracks a and b; the remote listing returns a with different
     * attributes plus a new c, and reports d missing. The changed candidates are then a and c, the
     * removed set is d plus b, and only a and c are copied into tempDir.
     */
    private MirrorResults retrieveFiles(
        final File tempDir,
        final Set<SharedPath> pathToRetrieve,
        final Set<SharedPath> excludedSet,
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> lastUpdatedFileInfoMap)
        throws JobNotMirroredException
    {
        // These empty defaults are returned when cancel was already seen, so a canceled run
        // contributes nothing to commit.
        Map<SharedPath, ListFileAttributesFuture.FileAttributes> changed = Collections.emptyMap();
        Set<SharedPath> removed = Collections.emptySet();

        Log.LOGGER.finest(logPrefix() + "localFiles are " + lastUpdatedFileInfoMap);

        if (!wasCanceled()) {
            // Use the pathToRetrieve to get the file info
            final MirrorResults remoteFiles = findRemoteFileInfo(pathToRetrieve);
            removed = remoteFiles.getRemovedFiles();
            Log.LOGGER.finest(logPrefix() + "removedFiles are " + removed);

            final Set<SharedPath> sharedToRetrieve
                = findChangedFiles(lastUpdatedFileInfoMap, remoteFiles.getChangedFiles());
            // An entry built from an empty path is never downloaded on its own.
            sharedToRetrieve.remove(new SharedPath(""));
            // Runs after the change detection, so excluded entries may still be reported as
            // changed by the listing but are never downloaded.
            removeExcluded(sharedToRetrieve, excludedSet);
            Log.LOGGER.finest(logPrefix() + "will retrieve " + sharedToRetrieve);

            // Tracked entries absent from the listing are added even though the remote side did
            // not report them missing.
            removed.addAll(findRemovedFiles(lastUpdatedFileInfoMap, remoteFiles.getChangedFiles()));
            Log.LOGGER.finest(logPrefix() + "removedFiles are " + removed);

            // Retrieve the changed files
            final MirrorResults retrieved
                = retrieveFiles(sharedToRetrieve, tempDir, excludedSet);

            changed = retrieved.getChangedFiles();
            // Entries the copy reports missing, for example because they vanished between listing
            // and copying, are also treated as removed.
            removed.addAll(retrieved.getRemovedFiles());
            Log.LOGGER.finest(logPrefix() + "removedFiles are " + removed);
        }

        return new MirrorResults(changed, removed);
    }

    /**
     * removeAll drops exact matches first; the iterator then drops every remaining entry whose
     * containsPath test matches the excluded set. Both steps mutate the caller's set in place.
     */
    private void removeExcluded(
        final Set<SharedPath> sharedToRetrieve,
        final Set<SharedPath> excludedSet)
    {
        sharedToRetrieve.removeAll(excludedSet);
        final Iterator<SharedPath> it = sharedToRetrieve.iterator();
        while (it.hasNext()) {
            if (it.next().containsPath(excludedSet)) {
                it.remove();
            }
        }
    }

    /**
     * Sends one list command covering every requested path and converts the returned remote-path
     * keys back to SharedPath keys. Attributes of existing entries become the changed map, and
     * missing names become the removed set. Each of the three remote failure types is wrapped in
     * its own JobNotMirroredException subclass with the job id.
     */
    private MirrorResults findRemoteFileInfo(final Set<SharedPath> pathToUpdate)
        throws JobNotMirroredException
    {
        try {
            final Set<String> remotePathsToCheck
                = SharedPath.sharedPathsToRemotePaths(pathToUpdate, fMirrorFilesInfo.getRemoteDataLocation());

            final ListFileAttributesCommand getAttributesCommand = new ListFileAttributesCommand(remotePathsToCheck);
            final FileSystemManipulator fs = getFileSystemManipulator();
            Log.LOGGER.finest(logPrefix() + "looking for info on" + pathToUpdate);

            final ListFileAttributesFuture attributesFuture
                = fs.list(getAttributesCommand, fHostname, fParameterMap);
            // The future is registered before its results are read, so a cancel during the listing
            // reaches it through fFuture.
            setActiveFuture(attributesFuture);
            final Map<SharedPath, ListFileAttributesFuture.FileAttributes> remoteFiles = SharedPath.remotePathKeysToSharedPathKeys(
                attributesFuture.getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation());
            setActiveFuture(null);
            Log.LOGGER.finest(logPrefix() + "got info on " + remoteFiles);
            
            // Missing names come from the same future as the attributes, so both describe one
            // listing.
            final Set<SharedPath> removed = SharedPath.remotePathsToSharedPaths(
                attributesFuture.getMissingFileNames(), fMirrorFilesInfo.getRemoteDataLocation());
            Log.LOGGER.finest(logPrefix() + "findRemoteFileInfo removed was " + removed);

            return new MirrorResults(remoteFiles, removed);
        } catch (DispatchException ce) {
            throw new CouldNotFindRemoteFileInfoDispatchException(fMirrorFilesInfo.getJobId(), ce);
        } catch (FulfillmentException ce) {
            throw new CouldNotFindRemoteFileInfoFulfillmentException(fMirrorFilesInfo.getJobId(), ce);
        } catch (InterruptedException ie) {
            throw new CouldNotFindRemoteFileInfoInterruptedException(fMirrorFilesInfo.getJobId(), ie);
        }
    }

    /**
     * Wraps a DispatchException from the listing; its messages pair the job id with the cause's
     * message text.
     */
    private static final class CouldNotFindRemoteFileInfoDispatchException
        extends JobNotMirroredException
    {
        CouldNotFindRemoteFileInfoDispatchException(final int jobId, final DispatchException ce) {
            super(jobId, ce);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoDispatch(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoDispatch(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Wraps a FulfillmentException from the listing, using the same message pattern as the
     * dispatch variant.
     */
    private static final class CouldNotFindRemoteFileInfoFulfillmentException
        extends JobNotMirroredException
    {
        CouldNotFindRemoteFileInfoFulfillmentException(final int jobId, final FulfillmentException ce) {
            super(jobId, ce);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoFulfillment(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoFulfillment(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Wraps an InterruptedException raised while reading the listing results.
     */
    private static final class CouldNotFindRemoteFileInfoInterruptedException
        extends JobNotMirroredException
    {
        CouldNotFindRemoteFileInfoInterruptedException(final int jobId, final InterruptedException ie) {
            super(jobId, ie);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoInterrupted(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotFindRemoteFileInfoInterrupted(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Repeatedly copies the first pending path into tempDir and removes from the pending set
     * everything the copy reported, either copied or missing. One copy of a directory can
     * therefore clear many entries at once. For example, with pending entries dir, dir/x and
     * dir/y, if copying dir reports all three, the loop ends after one pass. The limit is the
     * starting size, which bounds the number of passes.
     */
    private MirrorResults retrieveFiles(
        final Set<SharedPath> pathToRetrieve,
        final File tempDir,
        final Set<SharedPath> excludedSet) throws JobNotMirroredException {

        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> changedFiles
            = new LinkedHashMap<>();
        final Set<SharedPath> removed = new LinkedHashSet<>();

        int limit = pathToRetrieve.size();
        // If a copy reports neither the current path nor it as missing, that path stays first and
        // is retried, until the limit reaches 0.
        while (!wasCanceled() && !pathToRetrieve.isEmpty() && limit > 0) {
            --limit;
            // Retrieve the first file
            final SharedPath currentSharedPath = pathToRetrieve.iterator().next();
            // The temp layout mirrors the local layout, so moveFilesFromTempToLocal can resolve
            // the same key against both roots.
            final File localPath = currentSharedPath.getLocalPath(tempDir);

            final String remoteFilePath = currentSharedPath.getRemotePath(
                fMirrorFilesInfo.getRemoteDataLocation());

            // A failure to create parent directories is only logged; the copy that follows may
            // then fail and be reported as a JobNotMirroredException.
            createAncestorDirectoriesIfNeeded(localPath);

            // The excluded paths are passed to every copy command in remote form, so a directory
            // copy receives the same exclusions.
            final Set<String> remoteExcluded
                = SharedPath.sharedPathsToRemotePaths(excludedSet, fMirrorFilesInfo.getRemoteDataLocation());
            final CopyFromRemoteCommand copyCommand
                = new CopyFromRemoteCommand(localPath, remoteFilePath, remoteExcluded);
            final FileSystemManipulator fileSystemManipulator = getFileSystemManipulator();
            
            try {
                final FileSystemManipulatorFuture copyFuture
                    = (FileSystemManipulatorFuture) fileSystemManipulator.copyFile(copyCommand, fHostname, fParameterMap);
                // Registered so that cancel can halt this copy while awaitEnd is blocking.
                setActiveFuture(copyFuture);
                Log.LOGGER.finest(logPrefix() + "created copyFuture for " + remoteFilePath);
                copyFuture.awaitEnd();
                setActiveFuture(null);
                final Set<SharedPath> sharedPathsRetrieved = SharedPath.remotePathsToSharedPaths(
                    copyFuture.getFileAttributes().keySet(),
                    fMirrorFilesInfo.getRemoteDataLocation());
                Log.LOGGER.finer(logPrefix() + "future retrieved " + sharedPathsRetrieved);
                // This removes every path the copy returned, not only the current one, which is
                // what lets a single directory copy finish many pending entries.
                pathToRetrieve.removeAll(sharedPathsRetrieved);
                changedFiles.putAll(
                    SharedPath.remotePathKeysToSharedPathKeys(copyFuture.getFileAttributes(),
                    fMirrorFilesInfo.getRemoteDataLocation()));

                final Set<SharedPath> missing = SharedPath.remotePathsToSharedPaths(
                    copyFuture.getMissingFileNames(),
                    fMirrorFilesInfo.getRemoteDataLocation());
                // Missing entries are both dropped from the pending set and recorded as removed,
                // so the commit untracks them.
                pathToRetrieve.removeAll(missing);
                removed.addAll(missing);
                Log.LOGGER.finest(logPrefix() + pathToRetrieve.size() + " remain.");
            } catch (DispatchException ce) {
                throw new CouldNotRetrieveFilesDispatchException(fMirrorFilesInfo.getJobId(), ce);
            } catch (FulfillmentException ce) {
                throw new CouldNotRetrieveFilesFulfillmentException(fMirrorFilesInfo.getJobId(), ce);
            } catch (InterruptedException ie) {
                throw new CouldNotRetrieveFilesInterruptedException(fMirrorFilesInfo.getJobId(), ie);
            } finally {
                // Runs on success and on every exception, so fFuture never points to a finished or
                // failed copy.
                setActiveFuture(null);
            }
        }

        // Only logged. The files still pending are neither changed nor removed, so they stay
        // tracked with their old attributes and are compared again on the next run.
        if (!wasCanceled() && !pathToRetrieve.isEmpty()) {
            Log.LOGGER.warning(logPrefix()
                + "Count limit used to stop the while loop. Unable to retrieve " + pathToRetrieve);
        }

        Log.LOGGER.finest(logPrefix() + "retrieved " + changedFiles.size());
        Log.LOGGER.finest(logPrefix() + "retrieveFiles will remove " + removed);
        return new MirrorResults(changedFiles, removed);
    }

    private static final class CouldNotRetrieveFilesDispatchException 
        extends JobNotMirroredException
    {
        CouldNotRetrieveFilesDispatchException(final int jobId, final DispatchException ce) {
            super(jobId, ce);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesDispatch(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesDispatch(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    private static final class CouldNotRetrieveFilesFulfillmentException
        extends JobNotMirroredException
    {
        CouldNotRetrieveFilesFulfillmentException(final int jobId, final FulfillmentException ce) {
            super(jobId, ce);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesFulfillment(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesFulfillment(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }
    
    private static final class CouldNotRetrieveFilesInterruptedException
        extends JobNotMirroredException
    {
        CouldNotRetrieveFilesInterruptedException(final int jobId, final InterruptedException ie) {
            super(jobId, ie);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesInterrupted(
                getJobIdAsString(),
                getExceptionCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotRetrieveFilesInterrupted(
                getJobIdAsString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Writing under fLock means cancel sees either the registered future or null, never a
     * half-updated value.
     */
    private void setActiveFuture(final Future future) {
        fLock.lock();
        try {
            fFuture = future;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * A missing sftp protocol becomes an AssertionError, an Error rather than a
     * JobNotMirroredException, so it passes through runChore's declared exceptions.
     */
    private FileSystemManipulator getFileSystemManipulator() {
        try {
            return (FileSystemManipulator) ProtocolProvider.getInstance()
                .getProtocolByType("sftp");
        } catch (NoSuchProtocolException e) {
            final AssertionError error = new AssertionError("Someone's removed sftp from the ProtocolProvider");
            error.initCause(e);
            throw error;
        }
    }
    
    /**
     * A remote entry counts as changed when it has no tracked attributes or when
     * differentFileAttributes reports a difference. For example, remote a and c against tracked a
     * (with the same attributes) and b give just c. Tracked entries missing from the remote map
     * are not considered here; findRemovedFiles handles them.
     */
    private Set<SharedPath> findChangedFiles(
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> localAttributes,
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> remoteAttributes)
    {
        final Set<SharedPath> changed = new LinkedHashSet<>();
        for (Map.Entry<SharedPath, ListFileAttributesFuture.FileAttributes> entry : remoteAttributes.entrySet()) {
            final ListFileAttributesFuture.FileAttributes oldAttributes
                = localAttributes.get(entry.getKey());                
            Log.LOGGER.finest("Looking for changes to " + entry.getKey()
                    + " last attributes where " + oldAttributes);
            // Did the file exist on the local machine before ?
            if (oldAttributes == null) {
                changed.add(entry.getKey());
                Log.LOGGER.finest("Added to changed files because "
                        + entry.getKey() + " did not exist in the local files.");
            // Did the file contents change ?
            } else if (entry.getValue().differentFileAttributes(oldAttributes)) {
                changed.add(entry.getKey());
                Log.LOGGER.finest("Added to changed files because "
                        + entry.getKey() + " had different attributes.");
            }
        }

        return changed;
    }
    
    /**
     * Set difference of tracked keys minus listed keys, in tracked order. For example, tracked a
     * and b against listed a and c give b.
     */
    private Set<SharedPath> findRemovedFiles(
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> localAttributes,
        final Map<SharedPath, ListFileAttributesFuture.FileAttributes> remoteAttributes)
    {
        Log.LOGGER.finest(logPrefix() + "findRemovedFiles from " + localAttributes.keySet());
        Log.LOGGER.finest(logPrefix() + "findRemovedFiles using " + remoteAttributes.keySet());
        final Set<SharedPath> removed = new LinkedHashSet<>(localAttributes.keySet());
        removed.removeAll(remoteAttributes.keySet());
        Log.LOGGER.finest(logPrefix() + "findRemovedFiles will remove " + removed);
        return removed;
    }

    /**
     * Failure is logged, not thrown; the caller's next step reports the problem if the directory
     * is really needed.
     */
    private void createAncestorDirectoriesIfNeeded(final File localPath) {
        final File parentDir = localPath.getParentFile();
        if (!parentDir.exists()) {
            if (parentDir.mkdirs()) {
                Log.LOGGER.finer(logPrefix() + "created ancestor directories for " + localPath);
            } else {
                Log.LOGGER.warning(logPrefix() + "could not create ancestor directories for " + localPath);
            }
        }
    }

    /**
     * Each path is resolved against the local data location. A failed delete is only logged, and
     * the caller still stops tracking the entry.
     */
    private void deleteFilesOnLocal(final Set<SharedPath> filesToDelete) {
        Log.LOGGER.finest(logPrefix() + "To delete " + filesToDelete);
        for (SharedPath sharedPath : filesToDelete) {
            final File file = sharedPath.getLocalPath(fMirrorFilesInfo.getLocalDataLocation());

            final boolean fileDeleted = FileDeleter.deleteFile(file);

            if (fileDeleted) {
                Log.LOGGER.finer(logPrefix() + "Deleted " + file);
            } else {
                Log.LOGGER.warning(logPrefix() + "Could not delete " + file + " immediately.");
            }
        }
    }

    /**
     * The flag chooses which map loses the entries; a key that is not in that map is a no-op.
     */
    private void stopTrackingFilesDeletedOnRemote(
        final Set<SharedPath> filesToUnTrack,
        final boolean filesAreStateFiles) {
        Log.LOGGER.finest(logPrefix() + filesToUnTrack + " deleted from remote and no longer tracked");
        for (SharedPath sharedPath : filesToUnTrack) {
            if (filesAreStateFiles) {
                removeFromStateFileMap(sharedPath);
            } else {
                removeFromDataFileMap(sharedPath);
            }
        }
    }

    /**
     * Copies each changed entry from tempDir to the same relative place under the local data
     * location, then records its attributes in the chosen map. runChore deletes the temp copies
     * afterwards. Entries are handled in the order the remote copies reported them. An entry that
     * could not be placed is not tracked, so the next run sees it as new and fetches it again.
     */
    private void moveFilesFromTempToLocal(
            final File tempDirectory,
            final Map<SharedPath, ListFileAttributesFuture.FileAttributes> changedFiles,
            final boolean putInStateMap)
        throws JobNotMirroredException
    {
        Log.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal called with " + changedFiles.size());
        for (Map.Entry<SharedPath, ListFileAttributesFuture.FileAttributes> entry : changedFiles.entrySet()) {
            final File localTempFile = entry.getKey().getLocalPath(tempDirectory);
            final File destinationFile = entry.getKey().getLocalPath(fMirrorFilesInfo.getLocalDataLocation());

            createAncestorDirectoriesIfNeeded(destinationFile);

            // A directory arrives where a plain file may exist locally. That file is deleted and
            // the directory created, and only an existing or newly created directory is tracked.
            if (localTempFile.isDirectory()) {

                if (destinationFile.exists()) {
                    if (destinationFile.isDirectory()) {
                        putInFileMap(entry.getKey(), entry.getValue(), putInStateMap);
                    } else {
                        // Both files have the same name. One is a file, one is a directory.
                        final boolean deleteFile = FileDeleter.deleteFile(destinationFile);

                        if (deleteFile) {
                            Log.LOGGER.finer(logPrefix() + "Deleted " + destinationFile);
                        }

                        if (!deleteFile) {
                            Log.LOGGER.warning(logPrefix() + "Could not delete " + destinationFile + " immediately.");
                        }    
                    }
                }
                
                // This is checked again after the delete attempt. If the file could not be
                // deleted, it still exists, so the entry is neither created nor tracked.
                if (!destinationFile.exists()) {
                    // mkdir creates only the last level; the parent was already created by
                    // createAncestorDirectoriesIfNeeded above.
                    final boolean created = destinationFile.mkdir();

                    if (created) {
                        putInFileMap(entry.getKey(), entry.getValue(), putInStateMap);
                        Log.LOGGER.finer(logPrefix() + "Created " + destinationFile);
                    } else {
                        Log.LOGGER.warning(logPrefix() + "Could not create " + destinationFile);
                    }
                }
            } else if (localTempFile.isFile()) {
                try {
                    // The commons-io copy overwrites an existing destination file. An IOException
                    // ends the whole commit; entries placed earlier keep their tracked attributes.
                    org.apache.commons.io.FileUtils.copyFile(localTempFile, destinationFile);
                } catch (IOException ioe) {
                    throw new CouldNotMoveTmpFileException(
                        localTempFile, destinationFile, fMirrorFilesInfo.getJobId(), ioe);
                }
                Log.LOGGER.finer(logPrefix() + "Moved " + localTempFile + " to " + destinationFile);
                putInFileMap(entry.getKey(), entry.getValue(), putInStateMap);
                
            } else {
                // Not tracked, for example when a reported entry was never written to the temp
                // directory.
                Log.LOGGER.warning(logPrefix() + localTempFile.toString() +
                        " is not a file or a directory");
            }
        }
        Log.LOGGER.finest(logPrefix() + "moveFilesFromTempToLocal completed with " + changedFiles.size());
    }

    /**
     * Carries both file paths so its messages can name the source and the destination as well as
     * the job id and the cause.
     */
    private static final class CouldNotMoveTmpFileException
        extends JobNotMirroredException
    {
        private final File fTempFile;
        private final File fDestinationFile;
        
        CouldNotMoveTmpFileException(
            final File tempFile, final File destFile, final int jobId, final IOException ioe) {
            super(jobId, ioe);
            fTempFile = tempFile;
            fDestinationFile = destFile;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotMoveTmpFile(
                getJobIdAsString(),
                fTempFile.toString(),
                fDestinationFile.toString(),
                getExceptionCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.remote.CouldNotMoveTmpFile(
                getJobIdAsString(),
                fTempFile.toString(),
                fDestinationFile.toString(),
                getExceptionCause().getLocalizedMessage());
        }
    }

    /**
     * Routes one committed entry to the state map or the data map under the lock.
     */
    private void putInFileMap(
        final SharedPath key,
        final ListFileAttributesFuture.FileAttributes value,
        final boolean putInStateMap)
    {
        if (putInStateMap) {
            putInStateFileMap(key, value);
            Log.LOGGER.finest(logPrefix() + "Added " + key + " to " + fStateFiles);
        } else {
            putInDataFileMap(key, value);
            Log.LOGGER.finest(logPrefix() + "Added " + key + " to " + fDataFiles);
        }
    }
    
    /**
     * Sets a signal that this MirrorFilesHelper was certainly doing work.
     */
    private void requestReducedInterval() {
        // Stays true until getAndResetReduceInterval reads it, however many runs set it in
        // between.
        fReduceInterval.set(true);
    }

    /**
     * @return true if and only if {@link #requestReducedInterval()} was called and this method
     * was not called since then.
     */
    boolean getAndResetReduceInterval() {
        // getAndSet reads and clears in one atomic step, so a run that sets the flag between a
        // separate read and clear cannot be lost.
        return fReduceInterval.getAndSet(false);
    }
    
    /**
     * With job id 7 and host node1, this gives "Mirror files for job 7 on node1: ".
     */
    String logPrefix() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Mirror files for job ");
        sb.append(fMirrorFilesInfo.getJobId());
        sb.append(" on ");
        sb.append(fHostname);
        sb.append(": ");
        return sb.toString();
    }

    /**
     * Stores the given map and set references without copying them; retrieveFiles relies on this
     * when it adds to a result's removed set after building it.
     */
    private static final class MirrorResults {
        private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fChangedFiles;
        private final Set<SharedPath> fRemovedFiles;

        MirrorResults(final Map<SharedPath, ListFileAttributesFuture.FileAttributes> changedFiles,
            final Set<SharedPath> removedFiles)
        {
            fChangedFiles = changedFiles;
            fRemovedFiles = removedFiles;
        }

        Map<SharedPath, ListFileAttributesFuture.FileAttributes> getChangedFiles() {
            return fChangedFiles;
        }

        Set<SharedPath> getRemovedFiles() {
            return fRemovedFiles;
        }
    }
}
