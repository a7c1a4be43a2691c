package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Response to move an array of file
 *
 */
@ExposeClass
public class MoveMultipleFilesResponseMessageDO extends AbstractResponseMessageDO
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the list of fileInfo of files after moving from previous to new location
	 *
	 * @return list of fileInfo
	 */
    public FileInfoDO[] getFileInfoArray()
    {
        return fileInfoArray;
    }

	/**
	 * Sets the list of fileinfo of files after moving from previous to new location
	 *
	 * @param fileInfoArray list of FileInfo objects
	 */
	public void setFileInfoArray(FileInfoDO[] fileInfoArray)
    {
        this.fileInfoArray = fileInfoArray;
    }

    /**
     * Gets the list of fileInfo of files before moving
     *
     * @return list of fileInfo
     */
    public FileInfoDO[] getSrcFileInfoArray()
    {
        return srcFileInfoArray;
    }

    /**
     * Sets the list of fileinfo of files before moving from previous to new location
     *
     * @param srcFileInfoArray list of FileInfo objects
     */
    public void setSrcFileInfoArray(FileInfoDO[] srcFileInfoArray)
    {
        this.srcFileInfoArray = srcFileInfoArray;
    }


	/**
	 * fileInfoArray holds the entries after the move and srcFileInfoArray the entries before it;
	 * both take part in equality and hashing.
	 */
	private FileInfoDO[] fileInfoArray;
	private FileInfoDO[] srcFileInfoArray;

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

        MoveMultipleFilesResponseMessageDO that = (MoveMultipleFilesResponseMessageDO) o;

        // Both arrays must match element by element and in order.
        if (!Arrays.equals(fileInfoArray, that.fileInfoArray))
        {
            return false;
        }
        if (!Arrays.equals(srcFileInfoArray, that.srcFileInfoArray))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
    	int result = (fileInfoArray != null ? Arrays.hashCode(fileInfoArray) : 0);
        // Multiplying by 31 makes the result depend on which array holds which hash: hashes 5 and
        // 2 give 31 * 5 + 2 = 157, while 2 and 5 give 67.
        result = 31 * result + (srcFileInfoArray != null ? Arrays.hashCode(srcFileInfoArray) : 0);
        return result;
    }

    @Override
    public String toString()
    {
		// Arrays.asList prints the elements instead of the array's identity; a null array prints
		// as null.
		return "MoveMultipleFilesResponseMessageDO{" +
				"fileInfoArray=" + (fileInfoArray == null ? null : Arrays.asList(fileInfoArray)) +
				", srcFileInfoArray=" + (srcFileInfoArray == null ? null : Arrays.asList(srcFileInfoArray)) +
				'}';
    }
}
