/*
 * Returns the outcome of a rename as a new file description, held next to the inherited response
 * state. Unlike the request, its equality, hashing and text form all accept a null description.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

@ExposeClass
public class RenameFileResponseMessageDO extends AbstractResponseMessageDO implements FileServiceRequest {

    private static final long serialVersionUID = 1L;

    private FileInfoDO newFileInfo;

    public FileInfoDO getNewFileInfo() {
        return newFileInfo;
    }
    
    public void setNewFileInfo(FileInfoDO newFileInfo) {
        this.newFileInfo = newFileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RenameFileResponseMessageDO)) {
            return false;
        }
        
        RenameFileResponseMessageDO that = (RenameFileResponseMessageDO) o;
        // Two nulls count as equal, a null on only one side makes the messages unequal, and
        // inherited response state takes no part.
        if (newFileInfo != null ? !newFileInfo.equals(that.newFileInfo) : that.newFileInfo != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null description hashes to 0, which stays consistent with equals treating two nulls as
        // equal.
        return newFileInfo != null ? newFileInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RenameFileResponseMessageDO");
        sb.append("{newFileInfo=").append(newFileInfo);
        sb.append('}');
        return sb.toString();
    }
}
