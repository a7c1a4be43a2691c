/*
 * Requests deletion of several files at once, carrying them as one FileInfoDO array. Equality
 * compares the arrays element by element, in order.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.Arrays;

/**
 * Request to delete an array of files
 */
public class DeleteMultipleFilesRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
	private static final long serialVersionUID = 1L;

	public FileInfoDO[] getFileInfoArray()
	{
		return fileInfoArray;
	}

	public void setFileInfoArray(FileInfoDO[] fileInfoArray)
	{
		this.fileInfoArray = fileInfoArray;
	}

	private FileInfoDO[] fileInfoArray;

	@Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // An instanceof check also lets subclass instances through, and it rejects null.
        if (!(o instanceof DeleteMultipleFilesRequestMessageDO))
        {
            return false;
        }

        DeleteMultipleFilesRequestMessageDO that = (DeleteMultipleFilesRequestMessageDO) o;

        // Arrays.equals treats two null arrays as equal and otherwise needs the same length and
        // equal elements at each index, so [a, b] differs from [b, a].
        if (!Arrays.equals(fileInfoArray, that.fileInfoArray))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return (fileInfoArray != null ? Arrays.hashCode(fileInfoArray) : 0);
    }
}
