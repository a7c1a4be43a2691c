package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Request to read content of a file
 * <p/>
 * <b>Note</b> MLS does not support non blocking calls from foreground.
 *
 */
public class ReadFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets the file information for which the content has to be fetched
     *
     * @return file information
     */
    public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

    /**
     * Sets the file information for which the content has to be fetched
     *
     * @param fileInfo file information
     */
    public void setFileInfo(FileInfoDO fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    /**
     * The file whose content is read; the only field compared by equals and hashCode.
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

        ReadFileRequestMessageDO that = (ReadFileRequestMessageDO) o;

        // Two requests naming equal file information are equal, including when both are null.
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Null hashes to 0, matching equals.
        return (fileInfo != null ? fileInfo.hashCode() : 0);
    }
}
