/*
 * Asks for one file to be created. A flag lets an existing file at the same place be written
 * instead. It is marked as a FileServiceRequest and annotated @MultipleMessages, and both fields
 * feed equals and hashCode.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.annotations.MultipleMessages;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to create a file, or to write it when it exists and updateIfExists is set.
 */
@ExposeClass
@MultipleMessages
public class CreateFileRequestMessageDO extends AbstractMessageDO implements FileServiceRequest {

    private static final long serialVersionUID = 1L;

    private FileDO file;
    /**
     * False unless it is set, so by default the request does not cover writing over an existing
     * file.
     */
    private boolean updateIfExists;

    public FileDO getFile() {
        return file;
    }

    public void setFile(FileDO file) {
        this.file = file;
    }

    public boolean isUpdateIfExists() {
        return updateIfExists;
    }

    public void setUpdateIfExists(boolean updateIfExists) {
        this.updateIfExists = updateIfExists;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreateFileRequestMessageDO that = (CreateFileRequestMessageDO) o;

        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        if (updateIfExists != that.updateIfExists) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (file != null ? file.hashCode() : 0);
        // The file hash is multiplied by 31 and 1 or 0 is added for the flag. A null file counts
        // as 0, so the whole hash is then 0 or 1.
        result = 31 * result + (updateIfExists ? 1 : 0);
        return result;
    }
}
