/*
 * Holds a single file description as the whole payload of this request, with equality and hashing
 * over that one field and null allowed.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

@ExposeClass
public class SetActiveVersionRequestMessageDO extends AbstractMessageDO implements FileServiceRequest {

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
        if (this == o) {
            return true;
        }
        // Comparing exact runtime classes rather than using instanceof means a subclass instance
        // never equals an instance of this class, which keeps equals symmetric.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        SetActiveVersionRequestMessageDO that = (SetActiveVersionRequestMessageDO) o;
        if (fileInfo != null ? !fileInfo.equals(that.fileInfo) : that.fileInfo != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, which matches equals treating two nulls as equal.
        return fileInfo != null ? fileInfo.hashCode() : 0;
    }
}
