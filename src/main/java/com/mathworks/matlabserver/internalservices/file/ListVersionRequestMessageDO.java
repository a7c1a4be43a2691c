/*
 * Requests the version list of a single file identified by fileInfo. Equality and hash code depend
 * only on that field and on the exact runtime class.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Request to get all versions of a file
 *
 */
@ExposeClass
public class ListVersionRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the file information. 
	 *
	 * @return info
	 */
	public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

	/**
	 * Sets the file information
	 *
	 * @param fileInfo information
	 */
	public void setFileInfo(FileInfoDO fileInfo)
    {
        this.fileInfo = fileInfo;
    }

	/**
	 * Set by setFileInfo; it may stay null, and equals treats a null here as matching another null
	 * field.
	 */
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

        ListVersionRequestMessageDO that = (ListVersionRequestMessageDO) o;

        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses 0 for null, so instances that are equal under equals, including both-null ones,
        // always share a hash.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }

 }
