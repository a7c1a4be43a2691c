package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.Arrays;

/**
 * Request to move multiple files
 *
 */
@ExposeClass
@MultipleMessages
public class MoveMultipleFilesRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets the list of file information of files to be moved
     *
     * @return list of fileInfo
     */
    public FileInfoDO[] getFileInfoArray()
    {
        return fileInfoArray;
    }

    /**
     * Sets the list of fileInfo of file to be moved
     *
     * @param fileInfoArray File information list
     */
    public void setFileInfoArray(FileInfoDO[] fileInfoArray)
    {
        this.fileInfoArray = fileInfoArray;
    }

    /**
     * Gets the destination directory information
     *
     * @return Destination directory
     */
    public FileInfoDO getDestDir()
    {
        return destDir;
    }

    /**
     * Sets the destination directory information
     *
     * @param destDir Destination director information
     */
    public void setDestDir(FileInfoDO destDir)
    {
        this.destDir = destDir;
    }

    /**
     * Files or folders to move; their order matters for equality.
     */
    private FileInfoDO[] fileInfoArray;

    /**
     * Destination folder for every entry in fileInfoArray.
     */
    private FileInfoDO destDir;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof also covers the null case.
        if (!(o instanceof MoveMultipleFilesRequestMessageDO))
        {
            return false;
        }

        MoveMultipleFilesRequestMessageDO that = (MoveMultipleFilesRequestMessageDO) o;

        // Arrays.equals compares elements in order with FileInfoDO.equals; two null arrays are
        // equal.
        if (!Arrays.equals(fileInfoArray, that.fileInfoArray))
        {
            return false;
        }

        return destDir != null ? destDir.equals(that.destDir) : that.destDir == null;
    }

    @Override
    public int hashCode()
    {
        // Built from the same array as equals, so equal requests hash alike; a null array gives 0.
        return (fileInfoArray != null ? Arrays.hashCode(fileInfoArray) : 0);
    }
}
