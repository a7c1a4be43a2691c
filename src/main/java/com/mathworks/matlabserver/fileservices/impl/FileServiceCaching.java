package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.fileservices.policy.MetadataProviderManager;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.IncrementalFileService;
import com.mathworks.matlabserver.internalservices.filesharing.ShareAttributesDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class implements an in memory cache of metadata for all files that have been touched, together with a
 * local content cache on disk. Because of the caching it is necessary to monitor each of the calls to insure that
 * cached data is kept in sync with the current state. Content written locally is marked dirty and is pushed to the
 * remote file service on close.
 *
 * All updates to the caches inside of this file should be done under lock of the file service object.
 */
public class FileServiceCaching implements IncrementalFileService {

    private static final Logger logger = Logger.getLogger(FileServiceCaching.class.getName());

    /**
     * Stored in FileInfoDO's type field, not in a separate attribute.
     */
    public static final String DIRTY = "dirty";
    public static final String CLEAN = "clean";
    private static final String DEBUG_FILE_NAME = ".fusedebug";
    private static final String CLEAR_CACHE_FILE_NAME = ".fuseclearcache";

    private FileService remoteFileService;
    private final String localCacheDir;
    private final FilenameConverter filenameConverter;

    // This cache is the dir equivalent to fileInforCache.
    private final ConcurrentHashMap<String, DirEntry> dirInfoCache = new ConcurrentHashMap<String, DirEntry>();

    private final ConcurrentHashMap<String, FileInfoDO> fileInfoCache = new ConcurrentHashMap<String, FileInfoDO>();
    private final MetadataProviderManager metadataProvider;
    private boolean disableCacheForSharedFolders;

    /**
     * Holds a list of all the directory entries.
     */
    protected static class DirEntry {
        /**
         * Null when the entry was created by dirInfoCacheAddFile without a remote listing.
         */
        FileInfoDO dirFileInfo;
        // paths that match the keys for fileInfoCache
        String[] filePaths;
    }

    public FileServiceCaching(final FileService remoteFileService, final String localCacheDir, final FilenameConverter filenameConverter) {
        this.remoteFileService = remoteFileService;

        String localCacheDirTest = localCacheDir;
        try {
            // Canonicalizing and appending a separator gives the form that sandbox and
            // resetFileInfoPath strip or compare against. For example, "/tmp/cache/../c" becomes
            // "/tmp/c/". If canonicalization fails, the raw argument is kept as is.
            localCacheDirTest  = FilenameUtils.normalize(new File(localCacheDirTest).getCanonicalPath() + File.separator);
        } catch (IOException ex) {
            logger.severe("Unable to convert: " + localCacheDir  + " to a canonical path");
        }
        this.localCacheDir = localCacheDirTest;
        this.metadataProvider = new MetadataProviderManager();
        this.filenameConverter = filenameConverter;
        MatlabServerConfigBean config = MatlabServerConfigFactory.getConfig();
        disableCacheForSharedFolders = config.isDisableFileSystemCacheForSharedFolders();
        // initializeCache deletes the whole localCacheDir tree, so anything already in that
        // directory is lost when the object is built.
        this.initializeCache();
    }

    /**
     * Clears the in-memory caches and re-initializes the local content cache.
     */
    public synchronized void clearCache() {

        logger.info("Clearing the in-memory and file based caches.");
        // Both in-memory maps are cleared before the disk cache is wiped, so no metadata outlives
        // its content.
        this.dirInfoCache.clear();
        this.fileInfoCache.clear();
        this.initializeCache();
    }

    public synchronized InputStream readContent(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        FileDO remoteFile;
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);
        final FileInfoDO localFileInfo = fileInfoCache.get(metaDataKey);

        // If there are no local file info or the cache file doesn't exist then read in the remote copy.
        if (localFileInfo == null || !cacheFile.exists()) {
            // call remote for refresh the file info and contents
            remoteFile = this.remoteFileService.read(userToken, fileInfo);

            // Write the fileInfo contents to the local cache
            try {
                // Protect the readers from needing to know if the file exists or not
                if (!cacheFile.exists()) {
                    FileUtils.forceMkdir(cacheFile.getParentFile());
                    FileUtils.touch(cacheFile);
                }
                FileUtils.writeByteArrayToFile(cacheFile, remoteFile.getData());
            } catch (IOException e) {
                throw createMLSException("readContent(" + metaDataKey + ") failed while writing to the local cache. " , e);
            }

            // Update the local Meta Data cache
            fileInfoCache.put(metaDataKey, remoteFile.getFileInfo());
        }

        try {
            InputStream retVal = FileUtils.openInputStream(cacheFile);
            return retVal;
        } catch (IOException e) {
            throw createMLSException("readContent(" + metaDataKey + ") failed wile opening the input stream. " , e);
        }
    }

    public synchronized FileInfoDO readInfo(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        // Lookup the cached value
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        FileInfoDO retVal = fileInfoCache.get(metaDataKey);

        // If none, then read it from the remote file service
        if (retVal == null) {
            retVal = this.remoteFileService.readInfo(userToken, fileInfo);

            // consumed shares are not cached, they are resolved each time
            if (retVal != null && !isConsumedShareData(retVal)) {
                // and cache it for future queries.
                fileInfoCache.put(metaDataKey, retVal);
            }
        }

        // If we are still here, return the value.
        return retVal;
    }

    public synchronized FileInfoDO updateInfo(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final FileInfoDO updatedFileInfo = this.remoteFileService.updateInfo(userToken, fileInfo);
        final String metaDataKey = mapFileInfoToPath(userToken, updatedFileInfo);
        this.fileInfoCache.put(metaDataKey, updatedFileInfo);
        // After this the file counts as dirty, so the next close pushes the cached content if a
        // cache file exists.
        this.setDirty(updatedFileInfo);
        return updatedFileInfo;
    }

    /**
     * This method will cache the directory listing, but it must also cache the file info for each file in the
     * listing as well.
     */
    public synchronized FileInfoDO[] list(final UserTokenDO userToken, final FileInfoDO directory) throws MLSException {
        // Lookup DirEntry
        final String metaDataKey = mapFileInfoToPath(userToken, directory);
        DirEntry dirMetaData = this.dirInfoCache.get(metaDataKey);
        FileInfoDO[] files;
        // Consumed shares bypass both caches and are listed from remote on every call.
        if (isConsumedShareData(directory)) {
            files = this.remoteFileService.list(userToken, directory);
        } else {
            // If there is no dirInof for this directory then read it from the remote file server.
            if (dirMetaData == null) {

                // Create a new DirEntry
                dirMetaData = new DirEntry();

                // Read the remote file listing
                files = this.remoteFileService.list(userToken, directory);
                String[] filePaths = new String[files.length];

                // For each file listed
                for (int i = 0; i < filePaths.length; i++) {
                    // Add the mapped path to the stringDO list
                    filePaths[i] = mapFileInfoToPath(userToken, files[i]);
                    final String fileInfoKey = mapFileInfoToPath(userToken, files[i]);

                    final FileInfoDO oldFile = this.fileInfoCache.get(fileInfoKey);
                    if (oldFile != null) {
                        // The dirty flag lives in the type field, so a fresh remote listing would
                        // otherwise drop it and close would no longer push local edits for this
                        // file. Copying the old type keeps unsynced content marked dirty.
                        files[i].setType(oldFile.getType());
                    }
                    this.fileInfoCache.put(fileInfoKey, files[i]);
                }

                // Populate the DirEntry
                dirMetaData.filePaths = filePaths;

                // readInfo may serve the directory's info from the cache or fetch it and cache it.
                dirMetaData.dirFileInfo = this.readInfo(userToken, directory);

                // Put the directory information and file information into the cache
                this.dirInfoCache.put(metaDataKey, dirMetaData);
            } else {
                //Lookup file information in cache
                files = new FileInfoDO[dirMetaData.filePaths.length];
                for (int i = 0; i < files.length; i++) {
                    files[i] = fileInfoCache.get(dirMetaData.filePaths[i]);
                    if (files[i] == null) {
                        //Read from remote we should never have gotten here but we should not fail
                        String path = dirMetaData.filePaths[i];
                        //Setup the Full filename locally which is normally done
                        //in the middle of the non-incremental operations
                        path = path.substring(userToken.getName().length() + 1);
                        path = getWorkerMountPoint() + path;
                        FileInfoDO fileInfo = new FileInfoDO(path, "/", -1);
                        files[i] = this.readInfo(userToken, fileInfo);
                    }
                }
            }
        }
        return files;
    }

    public synchronized FileInfoDO close(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);
        FileInfoDO updatedFileInfo;
        try {
            updatedFileInfo = this.fileInfoCache.get(metaDataKey);
            // Only dirty entries are pushed. A clean or uncached file just gets its share state
            // checked, and the cached info, which may be null, is returned.
            if (updatedFileInfo != null && isDirty(updatedFileInfo)) {
                if (cacheFile.exists()) {
                    final FileDO file = new FileDO(fileInfo);
                    final byte[] data = FileUtils.readFileToByteArray(cacheFile);
                    file.setData(data);
                    // The remote file may not exist yet, for example after a local create, so the
                    // push chooses between update and create.
                    if (this.remoteFileService.exists(userToken, fileInfo)) {
                        updatedFileInfo = this.remoteFileService.update(userToken, file);
                    } else {
                        updatedFileInfo = this.remoteFileService.create(userToken, file);
                        // Size is set from the number of bytes actually pushed.
                        updatedFileInfo.setSize(data.length);
                    }
                    this.clearDirty(updatedFileInfo);
                    this.fileInfoCache.put(metaDataKey, updatedFileInfo);

                    // Since this was probably just created, clean the parent so that it will be read again.
                    this.dirInfoCache.remove(this.mapFileInfoToParentPath(userToken, updatedFileInfo));

                } else {
                    logger.severe("Attempting to close " + cacheFile.getAbsolutePath() + " but the file does not exist");
                }
            }

            FileInfoDO tempAnswer = this.metadataProvider.addMetadata(fileInfo,true);

            if ( isConsumedShareData(tempAnswer) ) {
                //We don't want to hold on to any stale file info for stuff we'll have to resolve again if it becomes
                //a share
                fileInfoCache.remove(metaDataKey);
            }

        } catch (MLSException mlse) {
            // On failure the metadata and local copy are discarded, so local changes not yet
            // pushed are lost and the next read fetches the remote copy.
            this.fileInfoCache.remove(metaDataKey);
            FileUtils.deleteQuietly(cacheFile);
            throw createMLSException("remoteFileService.close(" + userToken.getName() + ", " + metaDataKey + ") had an error" , mlse);
        } catch (IOException e) {
            this.fileInfoCache.remove(metaDataKey);
            FileUtils.deleteQuietly(cacheFile);
            throw createMLSException("remoteFileService.close(" + userToken.getName() + ", " + metaDataKey + ") had an error" , e);
        }
        return updatedFileInfo;
    }

    public synchronized FileInfoDO create(final UserTokenDO userToken, final FileDO file) throws MLSException {
        final String metaDataKey = mapFileInfoToPath(userToken, file.getFileInfo());
        final String cachePath = sandbox(metaDataKey);
        // Name and location are derived from the sandboxed cache path, not taken from the caller's
        // fileInfo.
        FileInfoDO retVal = convertToFileInfoDO(cachePath);
        try {
            // Creating one of these two control names triggers a cache dump or a cache clear and
            // returns at once. Nothing is created remotely and nothing is cached for that name.
            if (retVal.getName().equals(DEBUG_FILE_NAME)) {
                this.dumpCaches(cachePath + " for user: " + userToken.toString());
                return retVal;
            } else if (retVal.getName().equals(CLEAR_CACHE_FILE_NAME)) {
                this.clearCache();
                return retVal;
            }

            // Directories are created remotely right away. Files exist only in the local cache,
            // marked dirty, until close pushes them.
            if (file.getFileInfo().isDirectory()) {
                retVal.setDirectory(true);
                retVal = this.remoteFileService.create(userToken, file);
            } else {
                // files dirty after create, they can't be in sync with the remote file system yet.
                this.setDirty(retVal);

                final boolean forceRefresh = false;
                retVal = this.metadataProvider.addMetadata(retVal, forceRefresh);

            }
            final Date now = new Date();
            retVal.setCreated(now);
            retVal.setModified(now);

            this.dirInfoCacheAddFile(userToken, retVal);
            this.writeFileOrDirToLocalContentCache(cachePath, file);

            // Put the metadata cache with the real file path
            this.fileInfoCache.put(metaDataKey, retVal);
        } catch (MLSException mlse) {
            throw createMLSException("create(" + userToken.toString() + ", " + file.getFileInfo().getLocation() + File.separator + file.getFileInfo().getName() + ") failed." , mlse);
        }
        return retVal;
    }

    public synchronized FileInfoDO delete(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        FileInfoDO retVal = null;
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);
        // Computed before any deletion, because cacheFile.isDirectory() is false once the cache
        // copy is gone. It also catches directories whose fileInfo does not say so.
        boolean isDirectory = fileInfo.isDirectory() || cacheFile.isDirectory();
        try {
            // The remote delete runs inside try/finally so that the local copy and metadata are
            // dropped even when the remote call throws. In that case retVal stays null and the
            // parent's DirEntry is left unchanged.
            retVal = this.remoteFileService.delete(userToken, fileInfo);
        } finally {
            try {
                // Remove the cache file
                if (isDirectory && cacheFile.exists()) {
                    FileUtils.deleteDirectory(cacheFile);
                } else if (!isDirectory) {
                    FileUtils.deleteQuietly(cacheFile);

                }
            } catch (IOException ioe) {
                throw createMLSException("remoteFileService.delete(" + userToken.getName() + ", " + metaDataKey + ") had an error", ioe);
            } finally {
                this.fileInfoCache.remove(metaDataKey);
                if (retVal != null) {
                    // Marking the result as a directory makes dirInfoCacheRemoveFile also purge
                    // child metadata, child DirEntries and the cached content tree.
                    retVal.setDirectory(isDirectory);
                    this.dirInfoCacheRemoveFile(userToken, retVal);
                }
                if (isDirectory) {
                    this.dirInfoCache.remove(metaDataKey);
                }
            }
        }

        return retVal;
    }

    public synchronized FileInfoDO[] delete(final UserTokenDO userToken, final FileInfoDO[] fileInfoArray) throws MLSException {
        final FileInfoDO[] retVal = new FileInfoDO[fileInfoArray.length];
        // Stops at the first failing delete. Earlier entries have already been deleted and their
        // results are not returned.
        for (int i=0; i<fileInfoArray.length; i++) {
            retVal[i] = delete(userToken, fileInfoArray[i]);
        }
        return retVal;
    }

    public synchronized FileInfoDO[] move(final UserTokenDO userToken, final FileInfoDO[] sourceFileInfoArray, final FileInfoDO destinationFileInfo) throws MLSException {
        final FileInfoDO[] newFileInfoArray
            = this.remoteFileService.move(userToken, sourceFileInfoArray, destinationFileInfo);

        // The remote move runs first, so if it throws, the caches are left untouched. Source
        // content is deleted locally rather than moved, and the destination is fetched again on
        // the next read.
        for (FileInfoDO fileInfo : sourceFileInfoArray) {
            final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
            this.fileInfoCache.remove(metaDataKey);
            final String cachePath = sandbox(metaDataKey);
            final File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                FileUtils.deleteQuietly(cacheFile);
            }

            this.dirInfoCacheRemoveFile(userToken, fileInfo);
        }

        for (FileInfoDO fileInfo : newFileInfoArray) {
            this.dirInfoCacheAddFile(userToken, fileInfo);
        }
        return newFileInfoArray;
    }

    public synchronized FileDO open(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        return this.read(userToken, fileInfo);
    }

    /**
     * Read a FileDo object from a given input stream and set the content to the data buffer
     *
     * @param userToken
     * @param fileInfo
     */
    public synchronized FileDO read(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final InputStream contentStream = this.readContent(userToken, fileInfo);
        FileDO retVal;
        try {
            final byte[] content = IOUtils.toByteArray(contentStream);
            final boolean forceRefresh = false;
            // Metadata comes from the caller's fileInfo passed through the metadata provider, not
            // from the cached entry.
            final FileInfoDO updatedFileInfo = this.metadataProvider.addMetadata(fileInfo, forceRefresh);
            retVal = new FileDO(updatedFileInfo);
            retVal.setData(content);
        } catch (IOException e) {
            this.fileInfoCache.remove(metaDataKey);
            throw createMLSException("FileServiceCaching.read(" + userToken.getName() + ", " + metaDataKey + ") had an error", e);
        } finally {
            // The stream opened by readContent is always closed here, even when reading it fails.
            IOUtils.closeQuietly(contentStream);
        }

        return retVal;
    }

    /**
     * Rename the srcFileInfo to destFileInfo remotely and move the local cache content accordingly.
     *
     * @param userToken
     * @param srcFileInfo
     * @param destFileInfo
     * @return
     * @throws MLSException
     */
    public synchronized FileInfoDO rename(final UserTokenDO userToken, final FileInfoDO srcFileInfo, final FileInfoDO destFileInfo) throws MLSException {
        FileInfoDO updatedDestFileInfo = null;
        try {
            //Resolve the source cache path
            final String srcMetaDataKey = mapFileInfoToPath(userToken, srcFileInfo);
            final String srcCachePath = sandbox(srcMetaDataKey);
            final File srcFile = new File(srcCachePath);


            //Rename the file
            updatedDestFileInfo = this.remoteFileService.rename(userToken, srcFileInfo, destFileInfo);
            final String destMetaDataKey = mapFileInfoToPath(userToken, destFileInfo);
            final String destCachePath = sandbox(destMetaDataKey);
            final File destFile = new File(destCachePath);

            //Clean up source and dest
            try {
                // handle the fact that the source does not exist
                if (srcFile.exists()) {
                    // Ensure that the destination parent exists
                    final File destFileParent = new File(destFile.getParent());
                    if (!destFileParent.exists()) {
                        FileUtils.forceMkdir(destFileParent);
                    }

                    // Plain files go through moveFile, which can fall back to copy and delete.
                    // Directories use renameTo, and a false result is turned into an exception.
                    if (srcFile.isFile()) {
                        FileUtils.moveFile(srcFile, destFile);
                    } else if (!srcFile.renameTo(destFile)) {
                        throw createMLSException("Unable to move file: " + srcFile.getPath() + " to " + destFile.getPath());
                    }
                    // Set the size on the new file.
                    updatedDestFileInfo.setSize(destFile.length());
                }
            } catch (IOException e) {
                throw createMLSException("FileServiceCaching.rename(" + userToken.getName() + ", " + srcMetaDataKey + ", " + destMetaDataKey + ") had an error" + stackTraceToString(e), e);
            }

            //Update the metadata caches
            final FileInfoDO oldSrcFileInfo = this.fileInfoCache.remove(srcMetaDataKey);
            if (oldSrcFileInfo != null && isDirty(oldSrcFileInfo)) {
                this.setDirty(updatedDestFileInfo);
            }
            this.fileInfoCache.put(destMetaDataKey, updatedDestFileInfo);

            // Carrying the directory flag over makes the removal below also purge the old
            // directory's children from the caches.
            srcFileInfo.setDirectory(updatedDestFileInfo.isDirectory());
            this.dirInfoCacheRemoveFile(userToken, srcFileInfo);
            this.dirInfoCacheAddFile(userToken, updatedDestFileInfo);
        } catch (MLSException mlse) {
            // On failure the source metadata and the parent listing are dropped so both are
            // fetched from remote again.
            this.fileInfoCache.remove(mapFileInfoToPath(userToken, srcFileInfo));
            this.dirInfoCache.remove(mapFileInfoToParentPath(userToken, srcFileInfo));
            throw createMLSException(new StringBuilder().append("rename(").append(userToken.getName()).append(",").
                    append(srcFileInfo.getLocation()).append(File.separator).append(srcFileInfo.getName()).append(")").
                    append(" cause: ").append(mlse.getCause()).append(stackTraceToString(mlse)).toString(), mlse);
        } catch (Throwable t) {
            // Anything other than MLSException is only logged, not rethrown. The method then
            // returns updatedDestFileInfo as it stood, which may be null.
            logger.severe("Unexpected error occurred, " + t.getMessage() + stackTraceToString(t));
        }

        return updatedDestFileInfo;
    }

    public synchronized FileInfoDO update(final UserTokenDO userToken, final FileDO file) throws MLSException {
        final FileInfoDO fileInfo = this.remoteFileService.update(userToken, file);
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        this.writeFileOrDirToLocalContentCache(cachePath, file);
        this.fileInfoCache.put(metaDataKey, fileInfo);

        // Make sure the file is listed in its parent's directory entry.
        this.dirInfoCacheAddFile(userToken, fileInfo);
        return fileInfo;
    }

    /**
     * This methods updated the local cache returning a fileInfo so that the calling open could be
     * optimized with a cache lookup.
     * This update does not keep the remote in sync, close will do that if the Dirty flag has been set.
     */
    public synchronized FileInfoDO updateContent(final UserTokenDO userToken, final FileInfoDO fileInfo, final InputStream contents) throws MLSException {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);
        final FileInfoDO localFileInfo = fileInfoCache.get(metaDataKey);
        // Content can only be updated for a file already in the local cache, that is after read,
        // open or create. Otherwise an MLSException is thrown.
        if (localFileInfo == null || !cacheFile.exists()) {
            throw createMLSException("updateContent(" + userToken.getName() + "," + fileInfo.getLocation() + File.separator +fileInfo.getName() + ") " +
                    "called in illegal state, file isn't in the local cache");
        } else {
            try {
                // Update the content locally and mark it dirty.  We are now out of sync with the remote system

                final byte[] data = IOUtils.toByteArray(contents);
                FileUtils.writeByteArrayToFile(cacheFile, data);
                localFileInfo.setModified(new Date());
                localFileInfo.setSize(data.length);
                this.setDirty(localFileInfo);
            } catch (IOException e) {
                this.fileInfoCache.remove(metaDataKey);
                throw createMLSException("FileServiceCahcing.updateContent(" + userToken.getName() + ", " + metaDataKey + ") had an error", e);
            } finally {
                IOUtils.closeQuietly(contents);
            }
        }
        return localFileInfo;
    }

    public synchronized boolean exists(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        // A cache hit answers without asking the remote service. Files created locally but not yet
        // closed therefore report true.
        return this.fileInfoCache.containsKey(metaDataKey) ||
                this.remoteFileService.exists(userToken, fileInfo);
    }

    /**
     * Reads from the local content cache at the given offset into data, loading the file from the remote
     * file service first if it is not cached yet.
     *
     * @param userToken
     * @param fileInfo
     * @param data
     * @param size
     * @param offset
     */
    @Override
    public synchronized void readIncremental(final UserTokenDO userToken, final FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);
        final FileInfoDO localFileInfo = fileInfoCache.get(metaDataKey);

        // If there are no local file info or the cache file doesn't exist then read in the remote copy.
        if (localFileInfo == null || !cacheFile.exists()) {
            // call remote for refresh the file info and contents
            FileDO file = this.remoteFileService.read(userToken, fileInfo);

            // Write the fileInfo contents to the local cache
            try {
                // Protect the readers from needing to know if the file exists or not
                if (!cacheFile.exists()) {
                    FileUtils.forceMkdir(cacheFile.getParentFile());
                    FileUtils.touch(cacheFile);
                }
                FileUtils.writeByteArrayToFile(cacheFile, file.getData());
            } catch (IOException e) {
                throw createMLSException("readIncremental(" + metaDataKey + ") failed while writing to the local cache. ", e);
            }

            // Update the local Meta Data cache
            fileInfoCache.put(metaDataKey, file.getFileInfo());
        }

        FileInputStream inStream = null;
        FileChannel fileChannel = null;
        try {
            inStream = FileUtils.openInputStream(cacheFile);
            fileChannel = inStream.getChannel();
            // Reads up to data.remaining() bytes from offset. Fewer are read near the end of the
            // file, and none at or past it.
            fileChannel.position(offset);
            fileChannel.read(data);
        } catch (IOException e) {
            throw createMLSException("readIncremental("+metaDataKey+") failed wile opening the input stream. " , e);
        } finally {
            // Closing the stream also closes its channel, so the second close below has no further
            // effect.
            IOUtils.closeQuietly(inStream);
            if (null != fileChannel) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING,"Unable to close fileChannel",e);
                }
            }
        }
    }

    /**
     * Writes data into the local content cache at the given offset and marks the file dirty; a later call
     * to close syncs it with the remote file service.
     *
     * @param userToken
     * @param fileInfo
     * @param data
     * @param size
     * @param offset
     */
    @Override
    public synchronized void updateIncremental(final UserTokenDO userToken, final FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
        final String metaDataKey = mapFileInfoToPath(userToken, fileInfo);
        final String cachePath = sandbox(metaDataKey);
        final File cacheFile = new File(cachePath);

        final FileInfoDO localFileInfo = this.fileInfoCache.get(metaDataKey);
        // Same precondition as updateContent: the file must already be cached locally.
        if (localFileInfo == null || !cacheFile.exists()) {
            throw createMLSException("updateIncremental(" + userToken.getName() + "," + fileInfo.getLocation() + fileInfo.getName() + ") " +
                    "called in illegal state, file isn't in the local cache");
        } else {
            RandomAccessFile outFile = null;
            FileChannel fileChannel = null;
            try {
                outFile  = new RandomAccessFile(cacheFile, "rw");
                // Seeking the RandomAccessFile also sets the channel position, so the write starts
                // at offset. Writing past the end grows the file, and size is taken from the file
                // afterwards, so it never shrinks here.
                outFile.seek(offset);
                fileChannel = outFile.getChannel();
                // Writes the bytes remaining in data. The size argument is not used for this.
                fileChannel.write(data);
                localFileInfo.setModified(new Date());
                localFileInfo.setSize(cacheFile.length());
                this.setDirty(localFileInfo);
            } catch (IOException e) {
                this.fileInfoCache.remove(metaDataKey);
                throw createMLSException("FileServiceCaching.updateIncremental(" + userToken.getName() + ", " + metaDataKey + ") had an error", e);
            } finally {
                if (null != outFile) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING,"Unable to close outFile",e);
                    }
                }
                if (null != fileChannel) {
                    try {
                        fileChannel.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING,"Unable to close fileChannel",e);
                    }
                }
            }
        }
    }

    /**
     * Implements writing the file or directory to the local cache
     *
     * @param cachePath
     * @param file
     */
    private void writeFileOrDirToLocalContentCache(final String cachePath, final FileDO file) {
        try {
            final File cacheFile = new File(cachePath);

            // Ensure that the destination parent exists
            final File parent = new File(cacheFile.getParent());
            if (!parent.exists()) {
                FileUtils.forceMkdir(parent);
            }

            if (file.getFileInfo().isDirectory()) {
                // mkdir returns false if the directory already exists, and that case is reported
                // as an error.
                if (!cacheFile.mkdir()) {
                    throw createMLSException("Mkdir failed for: " + cacheFile.getPath());
                }
            } else {
                // writeStringToFile without a charset uses the platform default encoding.
                FileUtils.writeStringToFile(cacheFile, file.getContent());
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error in create() for " + cachePath);
            throw createMLSException("Error in create() for " + cachePath);
        }
    }

    /**
     * Adds the file to the local cache of the directory that contains it
     *
     * @param fileInfo - the file to be added to the cache
     */
    protected void dirInfoCacheAddFile(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final String dirEntryMetaDataKey = mapFileInfoToParentPath(userToken, fileInfo);
        DirEntry dirEntry = this.dirInfoCache.get(dirEntryMetaDataKey);
        final String fileInfoPath = mapFileInfoToPath(userToken, fileInfo);

        // If there is no dirEntry for the parent then create one.
        if (dirEntry == null) {
            FileInfoDO fido = new FileInfoDO(fileInfo.getLocation());
            fido.setDirectory(true);
            try {
                // list caches the parent's listing as a side effect. If the remote already holds
                // this file it is listed there too, which is why the add below checks contains
                // first. For consumed shares list caches nothing, so dirEntry stays null.
                this.list(userToken, fido); //side effect updates dirInfoCache
                dirEntry = this.dirInfoCache.get(dirEntryMetaDataKey);
            } catch (MLSException mlse) {
                // eat the exception, the list isn't essential to the add working
            }
        }

        if (dirEntry != null) {
            final ArrayList<String> files = new ArrayList<String>(Arrays.asList(dirEntry.filePaths));
            if (!files.contains(fileInfoPath)) {
                files.add(fileInfoPath);
            }
            dirEntry.filePaths = new String[files.size()];
            dirEntry.filePaths = files.toArray(dirEntry.filePaths);
        } else {
            // A DirEntry created here has no dirFileInfo and lists only this one file until the
            // parent is listed from remote.
            dirEntry = new DirEntry();
            dirEntry.filePaths = new String[1];
            dirEntry.filePaths[0] = fileInfoPath;
            this.dirInfoCache.put(dirEntryMetaDataKey, dirEntry);
        }

        FileInfoDO dirFileInfo = this.fileInfoCache.get(dirEntryMetaDataKey);
        if (dirFileInfo != null) {
            dirFileInfo.setModified(new Date());
        } else {
            logger.log(Level.WARNING, "dirInfoCacheAddFile found no FileInfo for: " + dirEntryMetaDataKey);
        }
    }

    /**
     * Remove the file from the local cache of the directory that contains it
     *
     * @param fileInfo - the file to be remove from the cache
     */
    protected void dirInfoCacheRemoveFile(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final String parentDirEntryMetaDataKey = mapFileInfoToParentPath(userToken, fileInfo);
        final String dirEntryMetaDataKey = mapFileInfoToPath(userToken, fileInfo);

        final DirEntry dirEntry = this.dirInfoCache.get(parentDirEntryMetaDataKey);
        if (dirEntry != null) {
            final ArrayList<String> files = new ArrayList<String>(Arrays.asList(dirEntry.filePaths));
            if (files.contains(dirEntryMetaDataKey)) {
                files.remove(dirEntryMetaDataKey);
            }
            dirEntry.filePaths = new String[files.size()];
            dirEntry.filePaths = files.toArray(dirEntry.filePaths);
        }

        FileInfoDO dirFileInfo = this.fileInfoCache.get(parentDirEntryMetaDataKey);
        if (dirFileInfo != null) {
            dirFileInfo.setModified(new Date());
        } else {
            logger.log(Level.WARNING, "dirInfoCacheRemoveFile found no FileInfo for: " + parentDirEntryMetaDataKey);
        }

        if (fileInfo.isDirectory()) {
            //Reset the file info keys
            for (FileInfoDO file : this.fileInfoCache.values()) {
                if (file.getLocation().startsWith(this.filenameConverter.getWorkerFilename(userToken, fileInfo))) {
                    this.fileInfoCache.remove(this.mapFileInfoToPath(userToken, file));
                }
            }

            //Remove all entries from the dirInfoCache that would be effected by this change
            Iterator<String> keys = this.dirInfoCache.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // This is a substring match, so every key containing the directory's key is
                // removed, including all descendant listings.
                if (key.contains(dirEntryMetaDataKey)) {
                    this.dirInfoCache.remove(key);
                }
            }

            String fileCachePath = this.sandbox(dirEntryMetaDataKey);
            File fileCacheFile = new File(fileCachePath);
            if (fileCacheFile.exists()) {
                try {
                    FileUtils.deleteDirectory(fileCacheFile);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error trying to delete cache directory", e);
                }
            }
        }
    }

    /**
     * @param fileInfo - the file to check
     * @return true if this file is dirty on the local file system
     */
    protected boolean isDirty(final FileInfoDO fileInfo) {
        // Only a null type or CLEAN counts as clean. Any other type value, not just DIRTY, is
        // treated as dirty and makes close push the content.
        boolean isDirty = true;
        final String dirtyFlag = fileInfo.getType();
        if ( dirtyFlag == null || dirtyFlag.equals(CLEAN)) {
            isDirty = false;
        }
        return isDirty;
    }

    /**
     * @param fileInfo - the file to mark dirty.
     */
    protected void setDirty(final FileInfoDO fileInfo) {
        fileInfo.setType(DIRTY);
    }

    /**
     * @param fileInfo - the file to mark clean
     */
    protected void clearDirty(final FileInfoDO fileInfo) {
        fileInfo.setType(CLEAN);
    }

    /**
     * @return true if caching is disabled for shared folders and the file is a consumed share
     */
    protected boolean isConsumedShareData(FileInfoDO fileInfo) {
        boolean retval = false;
        // Returns false whenever caching for shared folders is enabled, so the check costs nothing
        // then.
        if (this.disableCacheForSharedFolders) {
            fileInfo = this.metadataProvider.addMetadata(fileInfo,false);
            ShareAttributesDO shareAttributes = fileInfo.getShareAttributes();
            if ( shareAttributes != null) {
                retval = shareAttributes.isConsumed();
            } else {
                logger.warning("No sharing attributes for " + fileInfo);
            }
        }
        return retval;
    }

    /**
     * Maps a file info to the path used as cache key and as location in the content cache.
     * <p/>
     * the default implementation uses the filenameConvertor to do the conversion of the path.
     * Override to change the file system layout.
     *
     * @param userToken - the user, used to isolate the file system
     * @param fileInfo - from which the path is generated
     * @return the path to be named in the content cache
     */
    protected String mapFileInfoToPath(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        return this.filenameConverter.getWorkerFilename(userToken, fileInfo);
    }

    /**
     * All File information maintained in a platform independent compatible data type
     *
     * @param userToken - the user, used to isolate the file system
     * @param fileInfo Each FileInfo will have a location.
     * @return given a file name return the parent name.
     */
    protected String mapFileInfoToParentPath(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final String filename = this.filenameConverter.getWorkerFilename(userToken, fileInfo);
        // Example with separator "/": "alice/dir/f.m" gives "alice/dir". If the separator does not
        // occur, substringBeforeLast returns the whole filename, so the parent key equals the
        // file's own key.
        return StringUtils.substringBeforeLast(filename, this.filenameConverter.getWorkerFileSeparator());
    }

    /**
     * This method can be used to ensure that the requested filename stays with in the sandbox.
     * An Exception will be thrown if you escape the caches sandbox.
     *
     * @return filePath a filesystem compatible file path
     */
    private String sandbox(final String filePath) {
        final String pathToCheck = this.localCacheDir + filePath;
        try {
            final String canonicalFilePath = new File(pathToCheck).getCanonicalPath();
            // localCacheDir is canonical and ends with a separator, so the prefix check compares
            // like with like. A key such as "alice/../../x" canonicalizes outside the cache root
            // and is rejected. On success the uncanonicalized path is returned, not
            // canonicalFilePath.
            if (!canonicalFilePath.startsWith(this.localCacheDir)) {
                throw createMLSException("file operation tried to escape sandbox, sandbox(" + filePath + ")");
            } else {
                return pathToCheck;
            }
        } catch (IOException e) {
            throw createMLSException("Error when trying to inforce cache sandbox. " + "sandbox(" + filePath + ")");
        }
    }

    /**
     * Sets the name and location of the fileInfo object from a path inside the local cache.
     *
     * @param fileInfo the fileInfo object that needs to be set with the local Cache Name.
     */
    private FileInfoDO resetFileInfoPath(final String path, final FileInfoDO fileInfo) {
        final String newPath = StringUtils.removeStart(path, this.localCacheDir);
        fileInfo.setName(FilenameUtils.getName(newPath));
        // Example: with localCacheDir "/tmp/c/" and path "/tmp/c/alice/dir/f.m", newPath is
        // "alice/dir/f.m", the name is "f.m", and the location "alice/dir/" is made "/alice/dir/".
        String location = FilenameUtils.getFullPath(newPath);
        location = location.startsWith(this.filenameConverter.getWorkerFileSeparator()) ? location : this.filenameConverter.getWorkerFileSeparator() + location;
        fileInfo.setLocation(location);
        return fileInfo;
    }

    /**
     * Convert a string to a fileInfo, this should only be used when we need to convert the Path to fileInfo
     * and it is not possible call to the remoteFileService.readInfo.
     *
     * @param path a filesystem compatible file path
     */
    private FileInfoDO convertToFileInfoDO(final String path) {
        FileInfoDO retVal = new FileInfoDO();
        return this.resetFileInfoPath(path, retVal);
    }

    /**
     * @return The MLSException instance that has been created.
     */
    private MLSException createMLSException(final String message) {
        logger.log(Level.SEVERE, message);
        return new MLSException("FileService.IOError", message);
    }

    /**
     * @return The MLSException instance that has been created.
     */
    private MLSException createMLSException(final String message, final Throwable t) {
        logger.log(Level.SEVERE, message);
        return new MLSException("FileService.IOError", message, t);
    }

    /**
     * Just an initialize cache method, the cache may exist in an unknown state, we need to clean it out, in case it
     * has been left in an undesirable state.
     */
    private void initializeCache() {
        // Initialize the local file system cache
        final File localCacheFile = new File(localCacheDir);
        try {
            // Recursively deletes the cache root and recreates it empty. Any failure, including
            // unchecked errors, becomes an MLSException.
            FileUtils.deleteDirectory(localCacheFile);
            FileUtils.forceMkdir(localCacheFile);
        } catch (Throwable t) {
            throw createMLSException("Error initializing local cache: " + localCacheDir, t);
        }
    }

    private void dumpCaches(final String message) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n=================================\n");
        buffer.append(message).append("\n");
        dumpDirCache(buffer);
        dumpFileInfoCache(buffer);
        dumpFileContentCache(buffer);
        logger.info(buffer.toString());
    }

    private void dumpDirCache(StringBuffer buffer) {
        buffer.append("---------------------------------\n");
        buffer.append("dumpDirCache()\n");
        for (String key : dirInfoCache.keySet()) {
            buffer.append("  Dir Key: ").append(key).append("\n");
            for (String fileKey : dirInfoCache.get(key).filePaths) {
                buffer.append("    fileKey: ").append(fileKey).append("\n");
                FileInfoDO fi = this.fileInfoCache.get(fileKey);
                // Every path in a DirEntry is expected to be a key in fileInfoCache. The marker
                // flags entries that break this.
                buffer.append("      fileInfo: ").append(fi).append((fi==null)? " <---- ERROR, this shouldn't be null!\n" : "\n");
            }
        }
        buffer.append("---------------------------------\n");
    }

    private void dumpFileInfoCache(StringBuffer buffer) {
        buffer.append("---------------------------------\n");
        buffer.append("dumpFileInfoCache()\n");
        for (String key : fileInfoCache.keySet()) {
            buffer.append("  FileInfo Key: ").append(key).append("\n");
            FileInfoDO fi = this.fileInfoCache.get(key);
            buffer.append("    fileInfo: ").append(fi).append("\n");
        }
        buffer.append("---------------------------------\n");
    }

    private void dumpFileContentCache(StringBuffer buffer) {
        buffer.append("---------------------------------\n");
        buffer.append("dumpFileContentCache()\n");
        Iterator filesIter = FileUtils.listFiles(new File(this.localCacheDir), null, true).iterator();
        while (filesIter.hasNext()) {
            File file = (File)filesIter.next();
            buffer.append("  File Path: ").append(file.getAbsolutePath()).append("\n");
            buffer.append("    lastModified: ").append(file.lastModified()).
                    append(", length: ").append(file.length()).append("\n");
        }
        buffer.append("---------------------------------\n");
    }

    private String stackTraceToString(Throwable thrown) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            thrown.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception failException) {
            return "stackTraceToStringFailed " + failException.toString();
        }
    }

    public String getWorkerMountPoint() {
        return remoteFileService.getWorkerMountPoint();
    }

    public String getWorkerMountPoint(UserTokenDO userToken) {
        return remoteFileService.getWorkerMountPoint(userToken);
    }

    public String getServerMountPoint() {
        return remoteFileService.getServerMountPoint();
    }

    public String getServerMountPoint(UserTokenDO userToken) {
        return remoteFileService.getServerMountPoint(userToken);
    }

    /**
     * Returns the live map, not a copy. Updates should hold this object's lock, as the public
     * methods do.
     */
    protected ConcurrentHashMap<String, DirEntry> getDirInfoCache() {
        return this.dirInfoCache;
    }

    protected ConcurrentHashMap<String, FileInfoDO> getFileInfoCache() {
        return this.fileInfoCache;
    }

}
