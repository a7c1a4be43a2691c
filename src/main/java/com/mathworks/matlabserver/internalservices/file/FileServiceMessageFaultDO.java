/*
 * Adds the FileInfoDO of the file a fault concerns to the code and message of MessageFaultDO. The
 * file info is set only in the constructor and has no setter.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;

/**
 * A fault of the file service that names the file it is about.
 */
@ExposeClass
public class FileServiceMessageFaultDO extends MessageFaultDO
{
    private static final long serialVersionUID = 1L;

    /**
     * Not part of equality: equals and hashCode are inherited from MessageFaultDO, so they compare
     * only the code and message.
     */
    private FileInfoDO fileInfo;

    public FileServiceMessageFaultDO(String faultCode, String message, FileInfoDO fileInfo)
    {
        super(faultCode, message);
        this.fileInfo = fileInfo;
    }

    public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }
}
