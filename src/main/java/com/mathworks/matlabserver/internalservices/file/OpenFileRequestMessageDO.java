/*
 * Request data object that carries the FileInfoDO naming the file to open. It holds only that
 * value, and equals and hashCode compare by it alone, so two requests with equal file information
 * are equal whatever uuid each inherits from AbstractMessageDO.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to open a file.
 */
@ExposeClass
@MultipleMessages
public class OpenFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest {

    private static final long serialVersionUID = 1L;

    private FileInfoDO fileInfo;

    public FileInfoDO getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoDO fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        OpenFileRequestMessageDO that = (OpenFileRequestMessageDO) o;

        // The check is null-aware: two requests with no file information are equal, and a null
        // value never equals a set one.
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (fileInfo != null ? fileInfo.hashCode() : 0);
        return result;
    }
}
