package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Request to delete a MATLAB file
 * <p>
 * <b>Note</b> MLS does not support non blocking calls from foreground.
 *
 */
@ExposeClass
@MultipleMessages
public class DeleteFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
    /**
     * A fixed value keeps serialized requests compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gets the file information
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
     * The only state compared by equals and hashCode; inherited message fields are ignored.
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

        DeleteFileRequestMessageDO that = (DeleteFileRequestMessageDO) o;

        // A null fileInfo equals only another null fileInfo.
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same field as equals, so equal requests always hash alike.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }

}
