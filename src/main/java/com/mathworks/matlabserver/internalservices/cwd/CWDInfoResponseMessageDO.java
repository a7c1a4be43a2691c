/*
 * Response pairing a folder path with an array of FileInfoDO entries; both are stored by reference
 * and compared by value.
 */
package com.mathworks.matlabserver.internalservices.cwd;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

/**
 * Message to return the current folder and its contents.
 */
@ExposeClass
public class CWDInfoResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private String path;
    private FileInfoDO[] fileInfo;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileInfoDO[] getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoDO[] fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CWDInfoResponseMessageDO that = (CWDInfoResponseMessageDO) o;

        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        // Arrays.equals compares element by element with FileInfoDO.equals, and two null arrays
        // count as equal.
        if (!Arrays.equals(fileInfo, that.fileInfo)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the parts as 31 * pathHash + Arrays.hashCode(fileInfo); with a null path and a
        // null array both parts are 0, and so is the result.
        int result = (path != null ? path.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(fileInfo);
        return result;
    }
}
