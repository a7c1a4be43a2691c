/*
 * Holds the file information returned after a file is created, as a message class. Equality and
 * hash code depend only on fileInfo, so two responses with different uuids but equal file
 * information compare equal and hash alike.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to a create file request.
 *
 */
@ExposeClass
@MultipleMessages
public class CreateFileResponseMessageDO extends AbstractResponseMessageDO
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the file information, including the name of the new file.
	 */
	public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

	/**
	 * Sets the file information, including the name of the new file.
	 *
	 * @param file file information
	 */
	public void setFileInfo(FileInfoDO file)
    {
        fileInfo = file;
    }

    /**
     * May be null; equals, hashCode and toString all handle a null value.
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

        CreateFileResponseMessageDO that = (CreateFileResponseMessageDO) o;

        // A null-safe comparison: two null fileInfo values are equal, while one null and one set
        // value are not.
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Returns 0 for a null fileInfo, which keeps it consistent with equals treating two nulls
        // as equal.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        // Produces text such as FileResponseMessageDO{uuid=..., fileInfo=..., messageFaults=...};
        // the uuid and faults come from the base class even though equals ignores them.
        final StringBuilder sb = new StringBuilder();
        sb.append("FileResponseMessageDO");
        sb.append("{uuid=").append(getUuid());
        sb.append(", fileInfo=").append(fileInfo);
        sb.append(", messageFaults=").append(getMessageFaults().toString());
        sb.append('}');
        return sb.toString();
    }
}
