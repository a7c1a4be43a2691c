/*
 * Asks the file service to close one file. It carries the FileDO and a flag that decides whether
 * the content is written as part of the close. It is marked as a FileServiceRequest and annotated
 * @MultipleMessages, and equals and hashCode use both fields.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to close an open file, writing its content first when asked to.
 */
@ExposeClass
@MultipleMessages
public class CloseFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest {

    private static final long serialVersionUID = 1L;

    private FileDO file;
    /**
     * False by default, so a close request built without calling setUpdateFile does not ask for a
     * write.
     */
    private boolean updateFile;

    public FileDO getFile() {
        return file;
    }

    public void setFile(FileDO file) {
        this.file = file;
    }

    public boolean isUpdateFile() {
        return updateFile;
    }

    public void setUpdateFile(boolean updateFile) {
        this.updateFile = updateFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloseFileRequestMessageDO that = (CloseFileRequestMessageDO) o;

        // Relies on FileDO.equals, which compares the file info and every data byte, so two close
        // requests for the same file with different content are unequal.
        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        if (updateFile != that.updateFile) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (file != null ? file.hashCode() : 0);
        result = 31 * result + (updateFile ? 1 : 0);
        return result;
    }
}
