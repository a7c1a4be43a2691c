/*
 * Gives file operations on a directly reachable file system, translating between worker paths seen
 * by callers and server paths on disk. Each operation first calls prepareFileInfo, which asks the
 * FilenameConverter for the server path and rewrites the caller's FileInfoDO location and name
 * into worker form, then acts through java.io.File and Commons IO. Many operations then record a
 * usage event through udcService, and results are passed to the MetadataProviderManager with a
 * forced update before being returned. Failures surface as MLSException with code
 * "FileService.IOError" and a message that names the worker location and file.
 */
package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.fileservices.policy.MetadataProviderManager;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FilePermissionsDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.usagedata.UdcComponentId;
import com.mathworks.matlabserver.internalservices.usagedata.UdcEventType;
import com.mathworks.matlabserver.internalservices.usagedata.UdcService;
import com.mathworks.matlabserver.internalservices.usagedata.UdcServiceNullImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileServiceDirect implements FileService
{
    private static final Logger logger = Logger.getLogger(FileServiceDirect.class.getName());
    /**
     * Starts as a UdcServiceNullImpl, so the recordUsageDataForUser calls never hit a null field
     * unless setUdcService is given null.
     */
    private UdcService udcService = new UdcServiceNullImpl();

    protected final MetadataProviderManager metadataProvider;
    protected final FilenameConverter filenameConverter;

    public FileServiceDirect(String mountPoint, String matlabRoot)
    {
        this(mountPoint);
    }

    public FileServiceDirect(String mountPoint)
    {
        // The converter built from the mount point is the only source of server/worker path
        // mapping for every operation here.
        this.filenameConverter = new FilenameConverterDirect(mountPoint);
        this.metadataProvider = new MetadataProviderManager();
    }

    /**
     * Lets a caller supply its own path mapping; the metadata provider is still created fresh.
     */
    public FileServiceDirect(FilenameConverter filenameConverter)
    {
        this.filenameConverter = filenameConverter;
        this.metadataProvider = new MetadataProviderManager();
    }

    /**
     * Writes the FileDO's bytes as a new file, or makes a single directory when the info says
     * directory, and fails rather than replace anything already at that path. mkdir creates only
     * the last path element, so a directory whose parent is missing fails with the same message as
     * an existing one.
     */
    @Override
    public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException
    {
        // Besides returning the server path, this rewrites the info's location and name in place,
        // so the returned info and any error message use worker form.
        String fileName = prepareFileInfo(userToken, file.getFileInfo());
        File fsFile = new File(fileName);

        if (fsFile.exists())
        {
            // do not overwrite an identically named file or directory.
            throw createMLSException(file.getFileInfo(), ", could not be written or already exists.");
        }

        if (file.getFileInfo().isDirectory())
        {
            if (fsFile.mkdir() == false)
            {
                throw createMLSException(file.getFileInfo(), ", could not be written or already exists.");
            }
        }
        else
        {
            try {
                // Writes the whole array in one call, creating or truncating the target file.
                FileUtils.writeByteArrayToFile(fsFile, file.getData());
            } catch (IOException ioe) {
                throw createMLSException(file.getFileInfo(), "Error writing data for create to file", ioe);
            }
        }
        // The event carries only the file name, not its location.
        udcService.recordUsageDataForUser(userToken.getName(), 
                                          UdcComponentId.FILE_SERVICE.toString(), 
                                          UdcEventType.FILE_CREATE.toString(), 
                                          file.getFileInfo().getName());

        FileInfoDO fileInfoResult = file.getFileInfo();
        addMetadata(fileInfoResult);

        return fileInfoResult;
    }

    /**
     * readInfo runs first and supplies a fresh info for the result, so a missing path is marked
     * deleted there and then fails below when the bytes are read. A directory also fails here,
     * because readFileToByteArray throws IOException for it.
     */
    @Override
    public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        FileInfoDO newFileInfo = readInfo(userToken, fileInfo);
        FileDO result = new FileDO(newFileInfo);

        // Resolves the server path again from the fresh info, whose name readInfo filled with the
        // worker form of the full path.
        String fileName = prepareFileInfo(userToken, newFileInfo);
        try
        {
            File file = new File(fileName);
            byte[] fileContent = FileUtils.readFileToByteArray(file);
            result.setData(fileContent);
            FilePermissionsDO permissions = new FilePermissionsDO();
            permissions.setCanWrite(file.canWrite());
            fileInfo.setFilePermissions(permissions); // update fileInfo as
                                                      // well
        }
        catch (IOException ioe)
        {
            throw createMLSException(fileInfo, ioe);
        }

        udcService.recordUsageDataForUser(userToken.getName(), UdcComponentId.FILE_SERVICE.toString(), UdcEventType.FILE_READ.toString(), newFileInfo.getName());

        addMetadata(result.getFileInfo());

        return result;
    }

    /**
     * Overwrites the whole content of a path that already exists and refuses to create one. If the
     * path is a directory, the write throws and the exception's own message goes into the
     * MLSException.
     */
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException
    {
        String fileName = prepareFileInfo(userToken, file.getFileInfo());

        File testFile = new File(fileName);
        if(testFile.exists())
        {
            try
            {
                FileUtils.writeByteArrayToFile(testFile, file.getData());
            }
            catch (IOException e)
            {
                throw createMLSException(file.getFileInfo(), e);
            }
            
            udcService.recordUsageDataForUser(userToken.getName(), 
                                              UdcComponentId.FILE_SERVICE.toString(), 
                                              UdcEventType.FILE_UPDATE.toString(), 
                                              file.getFileInfo().getName());

            FileInfoDO fileInfoResult = file.getFileInfo();
            addMetadata(fileInfoResult);

            return fileInfoResult;
        }
        else
        {
            throw createMLSException(file.getFileInfo(), "Unable to update a file which does not exist");
        }
    }

    /**
     * Marks the info deleted before trying, so on failure the caller's info still carries the
     * deleted flag. deleteQuietly also removes directories with their contents and returns false
     * for a path that does not exist, so deleting a missing file raises an error.
     */
    @Override
    public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        String fileName = prepareFileInfo(userToken, fileInfo);
        
        fileInfo.setDeleted(true);

        File file = new File(fileName);
        if (FileUtils.deleteQuietly(file) == false)
        {
            throw createMLSException(fileInfo, ", Unable to delete(s)");
        }
        
        udcService.recordUsageDataForUser(userToken.getName(),
                                          UdcComponentId.FILE_SERVICE.toString(),
                                          UdcEventType.FILE_DELETE.toString(),
                                          fileInfo.getName());

        addMetadata(fileInfo);

        return fileInfo;
    }

    /**
     * Deletes each non-null entry in order and skips nulls. forceDelete throws for a missing path,
     * and the first failure stops the loop: earlier entries stay deleted on disk and flagged, and
     * later ones stay untouched and unflagged.
     */
    @Override
    public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfoArray) throws MLSException
    {
        if (userToken == null || fileInfoArray == null || fileInfoArray.length <= 0)
        {
            // Built directly rather than through createMLSException, which needs a FileInfoDO to
            // name in the message.
            throw new MLSException("FileService.IOError", "Illegal Arguments");
        }
        
        for (FileInfoDO fileDO : fileInfoArray)
        {
            if (fileDO != null)
            {
                String fileName = prepareFileInfo(userToken, fileDO);
                
                File file = new File(fileName);
                try
                {
                    FileUtils.forceDelete(file);
                }
                catch (IOException e)
                {
                    throw createMLSException(fileDO, ", Unable to delete(s)", e);
                }
                
                // Unlike the single delete, this event records the full server path rather than
                // the name.
                udcService.recordUsageDataForUser(userToken.getName(),
                                                  UdcComponentId.FILE_SERVICE.toString(),
                                                  UdcEventType.FILE_DELETE.toString(),
                                                  fileName);
                
                fileDO.setDeleted(true);
                
            }
        }
        
        addMetadata(fileInfoArray);
        
        return fileInfoArray;
    }

    /**
     * Moves each non-null source into an existing destination directory, in array order, and sets
     * each moved entry's location to the destination in worker form. The first failure stops the
     * loop and leaves earlier moves done. With createDestDir false the Commons IO calls never
     * create the destination; it is checked above. They throw when a same-named entry already
     * exists there.
     */
    @Override
    public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoArray, FileInfoDO destinationFileInfo)
            throws MLSException
    {

        if (userToken == null || sourceFileInfoArray == null || sourceFileInfoArray.length <= 0 || destinationFileInfo==null)
        {
            throw createMLSException(destinationFileInfo, "Illegal Arguments");
        }
        
        // An empty name resolves to the user's root, so the root itself can be refused as a source
        // below.
        String rootPath = prepareFileInfo(userToken, new FileInfoDO(""));
        String destFileName = prepareFileInfo(userToken, destinationFileInfo);
        
        File destFile = new File(destFileName);
        if (destFile.isDirectory() == false)
        {
            throw createMLSException(destinationFileInfo, "directory invalid");
        }
        
        try
        {
            for (FileInfoDO fileDO : sourceFileInfoArray)
            {
                if (fileDO != null)
                {
                    String srcFileName = prepareFileInfo(userToken, fileDO);

                    // figure out whether source is equal to destination or whether source is the same as the root directory
                    if (srcFileName.equals(destFileName) || srcFileName.equals(rootPath))
                    {
                        // MLSException must be unchecked, since readInfo calls prepareFileInfo
                        // without declaring it, so this passes the IOException catch below
                        // unwrapped.
                        throw createMLSException(destinationFileInfo, ", unable to move file(s)");
                    }
                    
                    File srcFile = new File(srcFileName);

                    if (srcFile.isDirectory())
                    {
                        moveDirectoryToDirectory(srcFile, destFile);
                    }
                    else
                    {
                        moveFileToDirectory(srcFile, destFile);
                    }
                    
                    fileDO.setLocation(filenameConverter.convertFilenameFromServerToWorker(userToken, destFile.getCanonicalPath()));
                    
                    udcService.recordUsageDataForUser(userToken.getName(),
                                                      UdcComponentId.FILE_SERVICE.toString(),
                                                      UdcEventType.FILE_MOVE.toString(),
                                                      "MV FROM:"+ srcFileName + " TO:" + destFileName);
                }
            }
        }
        catch (IOException ioe)
        {
            throw createMLSException(destinationFileInfo, ", unable to move file(s)", ioe);
        }
        
        addMetadata(sourceFileInfoArray);
        
        return sourceFileInfoArray;
    }

    /**
     * Renames a file or directory to the path given by newFileInfo and returns that info
     * normalized to worker form. Commons IO moveFile and moveDirectory refuse a destination that
     * already exists. No usage event is recorded here.
     */
    @Override
    public FileInfoDO rename(UserTokenDO userToken, FileInfoDO originalFileInfo, FileInfoDO newFileInfo)
            throws MLSException
    {
        if (userToken == null || originalFileInfo == null || newFileInfo == null)
        {
            throw createMLSException(originalFileInfo, "Illegal Arguments");
        }

        String originalFileName = prepareFileInfo(userToken, originalFileInfo);
        String destFileName = prepareFileInfo(userToken, newFileInfo);
        String rootPath = prepareFileInfo(userToken, new FileInfoDO(""));
        
        File originalFile = new File(originalFileName);
        File destFile = new File(destFileName);

        if(originalFileName.equals(destFileName) || originalFileName.equals(rootPath))
        {
            throw createMLSException(new FileInfoDO(destFileName), ", unable to move file(s)");
        }

        if (originalFile.isDirectory())
        {
            // Lets the returned info report a directory even if the caller did not set the flag.
            newFileInfo.setDirectory(true);
            try
            {
                moveDirectory(originalFile, destFile);
            }
            catch (IOException e)
            {
                throw createMLSException(originalFileInfo, "Error renaming directory: '" + originalFileName + "' to '" + destFileName + "'", e);
            }
        }
        else
        {
            try
            {
                moveFile(originalFile, destFile);
            }
            catch (IOException e)
            {
                throw createMLSException(originalFileInfo, "Error renaming file: '" + originalFileName + "' to '" + destFileName + "'", e);
            }
        }

        addMetadata(newFileInfo);

        return newFileInfo;
    }

    /**
     * Lists the immediate children of an existing path. When the path is a plain file, listFiles
     * returns null and the result is an empty array instead of an error.
     */
    @Override
    public FileInfoDO[] list(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        String fileName = prepareFileInfo(userToken, fileInfo);

        File dir = new File(fileName);
        
        if (dir.exists() == false)
        {
            throw createMLSException(fileInfo, ", resource not found");
        }
        
        File[] files = dir.listFiles();

        List<FileInfoDO> fileInfos = new ArrayList<FileInfoDO>();

        if (files != null)
        {
            for (File f : files)
            {
                FileInfoDO item = new FileInfoDO();
                item.setName(f.getName());
                item.setSize(f.length());
                // location is the listed directory, in worker form
                item.setLocation(filenameConverter.convertFilenameFromServerToWorker(userToken, fileName));
                item.setModified(new Date(f.lastModified()));
                // The extension is taken after the last dot: "a.tar.gz" gives "gz", and "notes"
                // gives "".
                item.setType(FilenameUtils.getExtension(f.getName()));
                item.setDirectory(f.isDirectory());
                FilePermissionsDO permissions = new FilePermissionsDO();
                permissions.setCanWrite(f.canWrite());
                item.setFilePermissions(permissions);
                fileInfos.add(item);
            }
        }

        FileInfoDO[] result = new FileInfoDO[fileInfos.size()];
        result = fileInfos.toArray(result);
        addMetadata(result);

        return result;
    }

    /**
     * Touches no file; it only records the close event and refreshes metadata.
     */
    @Override
    public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        udcService.recordUsageDataForUser(userToken.getName(),
                                          UdcComponentId.FILE_SERVICE.toString(),
                                          UdcEventType.FILE_CLOSE.toString(),
                                          fileInfo.getName());

        addMetadata(fileInfo);

        return fileInfo;
    }

    /**
     * Delegates to read, so a successful open records both a read and an open event. If read
     * throws, no open event is recorded.
     */
    @Override
    public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException 
    {
        FileDO retVal = read(userToken, fileInfo);
        udcService.recordUsageDataForUser(userToken.getName(),
                                          UdcComponentId.FILE_SERVICE.toString(),
                                          UdcEventType.FILE_OPEN.toString(),
                                          fileInfo.getName());
        return retVal;
    }

    /**
     * Returns null instead of throwing when the path is not a regular file or cannot be opened;
     * the latter is only logged. The caller owns the returned stream and must close it.
     */
    @Override
    public InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException 
    {
        String fileName = prepareFileInfo(userToken, fileInfo);

        InputStream stream = null;
        try
        {
            File file = new File(fileName);
            if ( file.isFile() )
            {
                stream = FileUtils.openInputStream(file);
            }
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, "Error reading the file", e);
        }
        
        return stream;
    }
   
    /**
     * Builds a new info from disk rather than changing the caller's, apart from the location and
     * name that prepareFileInfo rewrites. A path that does not exist yields an info flagged
     * deleted, with no size or date.
     */
    @Override
    public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo) 
    {
        String fileName = prepareFileInfo(userToken, fileInfo);
        
        FileInfoDO item = new FileInfoDO(filenameConverter.convertFilenameFromServerToWorker(userToken, fileName));
        
        File file = new File(fileName);
        
        // For files and dirs which do not exist, return a deleted file
        if ( file.exists() )
        {
            item.setSize(file.length());
            item.setModified(new Date(file.lastModified()));
            item.setType(FilenameUtils.getExtension(file.getName()));
            item.setDirectory(file.isDirectory());
        }
        else
        {
            item.setDeleted(true);
        }
        
        addMetadata(item);
        
        return item;
    }
    
    /**
     * Returns the given info unchanged; nothing is stored.
     */
    @Override
    public FileInfoDO updateInfo(UserTokenDO userToken, FileInfoDO fileInfo)
    {
        return fileInfo;
    }
    
    /**
     * Streams new content over an existing path. A missing path is silently skipped and the info
     * is returned as given. The caller's input stream is not closed here; only the output stream
     * is, whether or not the copy succeeds.
     */
    @Override
    public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo, InputStream contents) throws MLSException
    {
        String fileName = prepareFileInfo(userToken, fileInfo);

        File testFile = new File(fileName);
        if ( testFile.exists() )
        {
            OutputStream out = null;
            try
            {            
                // FileOutputStream truncates the existing content; a directory path makes it
                // throw, which becomes an MLSException.
                out = new FileOutputStream(testFile);
                IOUtils.copy(contents, out);
            }
            catch (IOException e)
            {
                throw createMLSException(fileInfo, ", Unable to write a file", e);
            }
            finally
            {
                IOUtils.closeQuietly(out);
            }
        }
    
        return fileInfo;
    }
        
    @Override
    public boolean exists(UserTokenDO userToken, FileInfoDO fileDO) throws MLSException 
    {
        String fileName = prepareFileInfo(userToken, fileDO);
        
        try
        {
            File file = new File(fileName);
            boolean exists = file.exists();
            return exists;
        }
        catch (Exception e)
        {
            throw createMLSException(fileDO, "Error trying to check if the file exists or not.", e);
        }
    }

    /**
     * Splits the converter's server path into directory and name: "/mnt/u/docs/a.m" gives the full
     * path "/mnt/u/docs/", trailing separator kept, which is stored in worker form as location,
     * and the name "a.m".
     */
    protected String prepareFileInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        String filename = filenameConverter.getServerFilename(userToken, fileInfo);
        fileInfo.setLocation(filenameConverter.convertFilenameFromServerToWorker(userToken,  FilenameUtils.getFullPath(filename)));
        fileInfo.setName(FilenameUtils.getName(filename));
        // leave file deleted boolean alone.
        return filename;
    }

    private MLSException createMLSException(FileInfoDO file, Throwable e) 
    {
        return createMLSException(file, e.getMessage(), e);
    }

    private MLSException createMLSException(FileInfoDO file, String message)
    {
        // For example, location "/work/docs", separator "/", name "a.m" and message ", resource
        // not found" give "File: /work/docs/a.m: , resource not found".
        return new MLSException("FileService.IOError", "File: " + file.getLocation()+filenameConverter.getWorkerFileSeparator() + file.getName() + ": " + message);
    }

    private MLSException createMLSException(FileInfoDO file, String message, Throwable e)
    {
        return new MLSException("FileService.IOError", "File: " + file.getLocation()+filenameConverter.getWorkerFileSeparator() + file.getName() + ": " + message, e);
    }

    @Override
    public String getWorkerMountPoint()
    {
        return filenameConverter.getWorkerMountPoint();
    }

    @Override
    public String getServerMountPoint()
    {
        return filenameConverter.getServerMountPoint();
    }

    @Override
    public String getServerMountPoint(UserTokenDO userToken)
    {
        return filenameConverter.getServerMountPoint(userToken);
    }

    @Override
    public String getWorkerMountPoint(UserTokenDO userToken)
    {
        return filenameConverter.getWorkerMountPoint(userToken);
    }

    public UdcService getUdcService()
    {
        return udcService;
    }

    public void setUdcService(UdcService udcService)
    {
        this.udcService = udcService;
    }
    
    /**
     * Protected so subclasses can change how rename moves files; the Commons IO call fails if the
     * destination already exists.
     */
    protected void moveFile(File originalFile, File destFile) throws IOException
    {
        FileUtils.moveFile(originalFile, destFile);
    }

    protected void moveDirectory(File originalFile, File destFile) throws IOException
    {
        FileUtils.moveDirectory(originalFile, destFile);
    }

    /**
     * Used by move; false means the destination directory is never created here.
     */
    protected void moveDirectoryToDirectory(File srcFile, File destFile) throws IOException
    {
        FileUtils.moveDirectoryToDirectory(srcFile, destFile, false);
    }

    protected void moveFileToDirectory(File srcFile, File destFile) throws IOException
    {
        FileUtils.moveFileToDirectory(srcFile, destFile, false);
    }

    /**
     * forceUpdate true asks the provider to refresh metadata even when the info already has some.
     */
    protected void addMetadata(FileInfoDO sourceFileInfo)
    {
        boolean forceUpdate = true;
        metadataProvider.addMetadata(sourceFileInfo, forceUpdate);
    }

    protected void addMetadata(FileInfoDO[] fileInfoArray)
    {
        boolean forceUpdate = true;
        metadataProvider.addMetadata(fileInfoArray, forceUpdate);
    }
}
