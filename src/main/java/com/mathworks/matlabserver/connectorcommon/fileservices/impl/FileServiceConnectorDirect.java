/*
 * Works with files directly on the local disk for the Connector, building on the inherited direct
 * file service. Names are translated through a filename converter; the first two constructors use
 * the OS-dependent connector converter. Reads take size, times, type, directory flag and write
 * permission straight from the disk, and opening a file also adds its folder to the MATLAB path.
 * Moves are done as copy then delete and refuse to overwrite an existing file. Saves return the
 * file's fresh timestamps.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.connectorcommon.fileservices.util.EvalUtil;
import com.mathworks.matlabserver.fileservices.impl.FileServiceDirect;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FilePermissionsDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileServiceConnectorDirect extends FileServiceDirect
{

    public FileServiceConnectorDirect(String mountPoint, String matlabRoot){
        super(new FilenameConverterConnectorDirect());
    }

    public FileServiceConnectorDirect(String mountPoint){
        super(new FilenameConverterConnectorDirect());
    }  
    
    /**
     * Constructor giving a FileNameConverter.
     * 
     * @param filenameConverter
     */
    public FileServiceConnectorDirect(FilenameConverter filenameConverter)
    {
        super(filenameConverter);
    }

    @Override
    public FileInfoDO create(UserTokenDO userToken, FileDO fileToCreate) throws MLSException
    {
        
        FileInfoDO newFile = super.create(userToken, fileToCreate);
        
        // default to writable when no permissions were reported
        FilePermissionsDO filePermissions = newFile.getFilePermissions();
        // Only when the created file reports no permissions is a new permission object attached
        // and marked writable; permissions that are already set are left as they are.
        if(filePermissions == null){
            filePermissions = new FilePermissionsDO();
            newFile.setFilePermissions(filePermissions);
            filePermissions.setCanWrite(true);
        }
        
        return newFile;
    }
    
    @Override
    public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        FileDO file = super.open(userToken, fileInfo);
        String path;
        
        // Nothing is added to the MATLAB path when the open returned null or its file info has no
        // location. Otherwise the location is first converted from worker to server form.
        if(file != null && file.getFileInfo().getLocation() != null){
            path = 
                    filenameConverter.convertFilenameFromWorkerToServer(userToken, file.getFileInfo().getLocation());
            // on open add the file's folder to the MATLAB path; quotes are doubled for the MATLAB string literal
            EvalUtil util = new EvalUtil();
            // For a folder /tmp/it's the evaluated command is addpath('/tmp/it''s');.
            util.evalMcode(userToken, "addpath('" + path.replace("'", "''") + "');");
        }
        
        return file;
    }

    /**
     * @param userToken
     * @param fileInfo - get the fileInfo of a the selected file.
     * @return the FileInfoDO for the file identified by the input fileInfo.
     */
    @Override
    public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo)
    {
        // prepareFileInfo yields the server-side name that is probed on disk, while the returned
        // info carries that name converted back to worker form.
        String fileName = prepareFileInfo(userToken, fileInfo);
        FileInfoDO fetchedFileInfo =
                new FileInfoDO(filenameConverter.convertFilenameFromServerToWorker(userToken, fileName));
        
        File file = new File(fileName);
        
        // A missing file is not an error: the result only gets its deleted flag set, and size,
        // dates and permissions stay unset.
        if (file.exists()) {            
            fetchedFileInfo.setSize(file.length());
            Path path = file.toPath();
            
            try
            {
                BasicFileAttributes fileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
                fetchedFileInfo.setModified(new Date(fileAttributes.lastModifiedTime().toMillis()));
                fetchedFileInfo.setCreated(new Date(fileAttributes.creationTime().toMillis()));
            }
            catch (IOException ex)
            {
                // MLSException is thrown here without a throws clause, so it is unchecked; the
                // IOException message is appended to the text.
                throw new MLSException("FileService.IOError", "Failed to fetch file attributes for file: " +
                                                             path + " - " + ex.getMessage());
            }
            
           
            // The type is the extension without its dot, e.g. data.mat gives mat and README gives
            // an empty string.
            fetchedFileInfo.setType(FilenameUtils.getExtension(file.getName()));
            fetchedFileInfo.setDirectory(file.isDirectory());
            FilePermissionsDO filePermissions = new FilePermissionsDO();
            
            // Only write permission is filled in, taken from File.canWrite for the running
            // process.
            filePermissions.setCanWrite(file.canWrite());
            
            fetchedFileInfo.setFilePermissions(filePermissions);
        } 
        else {
            fetchedFileInfo.setDeleted(true);
        }
        
        return fetchedFileInfo;
    }
    
    /** 
     * Copies the file to the destination and deletes the original; fails if the
     * destination already exists.
     */
    @Override
    protected void moveFile(File originalFile, File destFile) throws IOException
    {
        // The existence check comes before any copying, so a name clash leaves both files
        // untouched. The copy finishes before the original is deleted, so the source is removed
        // only once a full copy exists.
        if (destFile.exists()) {
            throw new MLSException("FileService.IOError", 
                    "A file named: '" + originalFile.getName()  + "' already exists at the destination location: '" + 
                    destFile.getAbsolutePath() + "'" + ", unable to move file(s)");
        }
        FileUtils.copyFile(originalFile, destFile);
        FileUtils.forceDelete(originalFile);
    }
    
    @Override
    protected void moveDirectory(File originalFile, File destFile) throws IOException
    {
        // FileUtils.moveDirectory fails with an IOException if the destination folder already
        // exists.
        FileUtils.moveDirectory(originalFile, destFile);
    }
    
    @Override
    protected void moveDirectoryToDirectory(File srcFile, File destFile) throws IOException
    {
        // With createDestDir set to false, the destination folder must already exist; the source
        // folder is moved inside it under its own name.
        FileUtils.moveDirectoryToDirectory(srcFile, destFile, false);
    }
    

    @Override
    protected void moveFileToDirectory(File srcFile, File destFile) throws IOException
    {
        
        // When the destination is a folder, the clash check looks at the same-named file inside
        // it, e.g. moving a.m into /work checks /work/a.m.
        File targetFile = destFile;    
        
        if (destFile.isDirectory())
        {
            targetFile = new File(destFile.getPath() + File.separator + srcFile.getName());
        }
        if (targetFile.exists()) {
            throw new MLSException("FileService.IOError", 
                    "A file named: '" + targetFile.getName()  + "' already exists at the destination location: '" + 
                    destFile.getAbsolutePath() + "'" + ", unable to move file(s)");
        }
        // As in moveFile, the copy completes before the source is force-deleted.
        FileUtils.copyFileToDirectory(srcFile, destFile);
        FileUtils.forceDelete(srcFile);
        
    }
   
    /**
     * No metadata is added here, neither for a single file info nor, in the overload below, for an
     * array of them.
     */
    @Override
    protected void addMetadata(FileInfoDO sourceFileInfo)
    {

    }

    @Override
    protected void addMetadata(FileInfoDO[] fileInfoArray)
    {

    }
    
    
    /**
     * Overridden so the returned file info carries the modified and created times
     * of the saved file.
     */
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO fileToUpdate)
            throws MLSException
    {
        FileInfoDO fileInfo = super.update(userToken, fileToUpdate);
        
        // The saved file's path is rebuilt as location, separator and name, e.g. /home/u/work plus
        // / plus a.m gives /home/u/work/a.m.
        Path path = Paths.get(fileInfo.getLocation() + fileInfo.getSeparator() + fileInfo.getName());
       
        try {
            BasicFileAttributes fileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
            Date modified = new Date(fileAttributes.lastModifiedTime().toMillis());
            fileInfo.setModified(modified);
            Date created = new Date(fileAttributes.creationTime().toMillis());
            fileInfo.setCreated(created);
            
        } catch (IOException ex) {
            // If the attributes cannot be read, the call ends in an MLSException carrying the path
            // and the IOException, even though the save itself has already run.
            throw new MLSException("FileService.IOError", "File: " + path.toString() + ": " + ex);
        }
        
        return fileInfo;
    }
}
