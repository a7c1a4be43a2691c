/*
 * Response data object returning the FileDO that was read. Comparison and hashing use only that
 * file, so two responses with equal files are equal even if other inherited data differs.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return a file that was read.
 */
@ExposeClass
public class ReadFileResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private FileDO file;

    public FileDO getFile() {
        return file;
    }

    public void setFile(FileDO file) {
        this.file = file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadFileResponseMessageDO that = (ReadFileResponseMessageDO) o;

        if (file != null ? !file.equals(that.file) : that.file != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the file's own hash, or 0 when no file is set.
        int result = (file != null ? file.hashCode() : 0);
        return result;
    }
}
