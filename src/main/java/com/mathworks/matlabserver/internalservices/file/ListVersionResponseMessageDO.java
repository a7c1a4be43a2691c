package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Response to a list versions request.
 *
 */
@ExposeClass
public class ListVersionResponseMessageDO extends AbstractResponseMessageDO
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gets list of fileInfo of each version of file
	 *
	 * @return List of fileInfo objects
	 */
    public FileInfoDO[] getFileInfoList()
    {
        return fileInfoList;
    }

	/**
	 * Sets list of fileInfo with different versions
	 *
	 * @param fileInfoList list of fileInfo
	 */
	public void setFileInfoList(FileInfoDO[] fileInfoList)
    {
        this.fileInfoList = fileInfoList;
    }

	/**
	 * One entry per version; may be null when unset, which equals and hashCode handle.
	 */
	private FileInfoDO[] fileInfoList;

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

        ListVersionResponseMessageDO that = (ListVersionResponseMessageDO) o;

        // Compares entries pairwise in order, so the same versions listed in a different order
        // make the responses unequal.
        if (!Arrays.equals(fileInfoList, that.fileInfoList))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Order-sensitive hash, matching Arrays.equals above.
        return (fileInfoList != null ? Arrays.hashCode(fileInfoList) : 0);
    }

}
