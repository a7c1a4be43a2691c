/*
 * Returns the file information of a deleted file as a response message. Only fileInfo decides
 * equals and hashCode; the runtime class must match exactly, and a null fileInfo equals another
 * null one.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to deleting a MATLAB file
 *
 */
@ExposeClass
@Dependencies(DependencyTypes.POST_MESSAGE)
public class DeleteFileResponseMessageDO extends AbstractResponseMessageDO
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets the file information
     *
     * @return file information
     */
    public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

    /**
     * Sets the file information
     *
     * @param file fileinfo
     */
    public void setFileInfo(FileInfoDO file)
    {
        fileInfo = file;
    }

    private FileInfoDO fileInfo;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DeleteFileResponseMessageDO that = (DeleteFileResponseMessageDO) o;

        // Two responses for the same FileInfoDO compare equal even when they were sent for
        // different requests, because inherited fields are not compared.
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: equal fileInfo values give the same hash, and null gives 0.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }
}
