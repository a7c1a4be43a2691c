package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Request to open or create a new file.
 * <br>
 * <b>Note</b> MLS does not support non blocking calls from foreground.
 */
@ExposeClass
@MultipleMessages
public class OpenOrCreateFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
    /**
     * Keep fixed so serialized requests remain readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gets file information
     *
     * @return FileInfo for file open request
     */
    public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

    /**
     * Sets file information
     *
     * @param fileInfo file
     */
    public void setFileInfo(FileInfoDO fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    /**
     * The only state used by equals, hashCode and toString; inherited message fields are left out
     * of all three.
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

        OpenOrCreateFileRequestMessageDO that = (OpenOrCreateFileRequestMessageDO) o;

        // True when both fileInfo values are null; otherwise delegates to FileInfoDO.equals.
        return (fileInfo != null ? fileInfo.equals(that.fileInfo) : that.fileInfo == null);
    }

    @Override
    public int hashCode()
    {
        // Zero for null keeps hashCode consistent with equals.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("OpenOrCreateFileRequestMessageDO");
        sb.append("{fileInfo=").append(fileInfo);
        sb.append('}');
        return sb.toString();
    }
}
